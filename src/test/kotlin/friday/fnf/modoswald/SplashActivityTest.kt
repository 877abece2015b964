/*
 * Checks the launch screen: it opens the menu after four seconds, and it saves the remote config
 * into INFOS_FNF. A local HTTP server answers at the address in the urlExported resource. When the
 * server cannot be reached or sends a body that is not JSON, a toast appears and the three ad
 * switches are forced to false.
 */
package friday.fnf.modoswald

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.net.URL

class SplashActivityTest : AppTest() {
    private fun launch(): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Confirms that the manifest's launcher intent resolves to SplashActivity.
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls up to 500 times, 10 ms apart, and returns quietly on timeout, leaving the caller's
        // assertions to report the failure.
        repeat(500) { if (done()) return; Thread.sleep(10); idle() }
    }

    @Test
    fun launcherOpensTheMenuAfterFourSeconds() {
        val splash = launch()
        // After 3.5 seconds nothing has opened; half a second more reaches four seconds and opens
        // the menu.
        idle(3500)
        assertNull(next(splash))
        idle(500)
        assertOpened(splash, MainActivity::class.java)
    }

    /** Answers the config address with the body while the block runs. */
    private fun <T> serving(body: ByteArray, block: () -> T): T {
        val url = URL(app.getString(R.string.urlExported))
        // Host and port come from the same resource the app fetches, so its request reaches this
        // server.
        val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0)
        server.createContext(url.path) { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            return block()
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0)
        }
    }

    @Test
    fun configFromTheServerLandsInInfosFnf() {
        val body = File("stubs/config/config.json").readBytes()
        serving(body) {
            launch()
            // Waits only for OneSignalID; the assertions below expect the other keys to have been
            // saved with it.
            waitFor { prefs.contains("OneSignalID") }
        }
        // The body is a JSON array, and the values come from its first object.
        val config = JSONArray(String(body)).getJSONObject(0)
        // Maps each preference key to its JSON field; they match, except ImageAD, which is read
        // from imageAd.
        val keys = listOf("ShowImageAD", "urlOfArticle", "ADbannerShow", "ADbanner", "ADbIntersial",
            "ADbIntersialShow", "AppAdmobId", "OneSignalID").associateWith { it } + ("ImageAD" to "imageAd")
        keys.forEach { (saved, sent) -> assertEquals(saved, config.getString(sent), prefs.getString(saved, null)) }
    }

    @Test
    fun unreachableOrMalformedConfigToastsAndLeavesTheAdsOff() {
        fun check(splash: () -> SplashActivity) {
            ShadowToast.reset()
            // The ads are switched on first, so the failure path has to turn them off.
            save("ADbIntersialShow" to "true", "ADbannerShow" to "true", "ShowImageAD" to "true")
            val screen = splash()
            assertEquals("Please check you connection and try again : ERRORXD01", ShadowToast.getTextOfLatestToast())
            listOf("ADbIntersialShow", "ADbannerShow", "ShowImageAD").forEach { assertEquals("false", prefs.getString(it, null)) }
            // Even after a failure, the menu opens four seconds later.
            idle(4000)
            assertOpened(screen, MainActivity::class.java)
        }
        // The toast is awaited inside serving: a server stopped too soon would give the same toast.
        fun launchUntilToast() = launch().also { waitFor { ShadowToast.getTextOfLatestToast() != null } }
        // With no server listening, the connection fails.
        check { launchUntilToast() }
        // An HTML body is not JSON, so parsing fails and the same toast appears.
        check { serving("<html>Not found</html>".toByteArray()) { launchUntilToast() } }
    }
}
