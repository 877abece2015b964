/*
 * Checks the menu screen: it starts the looping menu track, toggles it, plays a button effect and
 * saves the sound status before opening the week list, needs two quick back presses to exit, and
 * initialises OneSignal with a saved id or the string resource.
 */
package friday.fnf.modoswald

import android.widget.ImageView
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {
    @Test
    fun menuTrackSoundButtonAndPlay() {
        val menu = start(MainActivity::class.java)
        val sound = menu.findViewById<ImageView>(R.id.Btn_sound)
        // Starting the screen creates the shared music player with the menu track.
        val music = Mediaplayer.mediaPlayer!!
        assertEquals(R.raw.menu, trackOf(music))
        assertTrue(music.isLooping)
        assertMusic(true, sound)

        sound.performClick()
        assertMusic(false, sound)
        sound.performClick()
        assertMusic(true, sound)

        menu.findViewById<ImageView>(R.id.startGame).performClick()
        assertEquals(R.raw.button, trackOf(AudioPlay.mediaPlayer))
        // The week list opens only after one second, and the current sound status is saved as
        // TRUE.
        idle(1000)
        assertOpened(menu, WeekActivity::class.java)
        assertEquals("TRUE", prefs.getString("soundStatus", null))

        // The screen is still alive after the first start, so turning the sound off and starting
        // again saves FALSE.
        sound.performClick()
        menu.findViewById<ImageView>(R.id.startGame).performClick()
        idle(1000)
        assertEquals("FALSE", prefs.getString("soundStatus", null))
    }

    @Test
    fun backTwiceWithinASecondExits() {
        val menu = start(MainActivity::class.java)
        menu.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        // A press 1000 ms after the first counts as a new first press; the press 500 ms after that
        // one exits.
        idle(1000)
        menu.onBackPressed()
        assertFalse(menu.isFinishing)
        idle(500)
        menu.onBackPressed()
        assertTrue(menu.isFinishing)
    }

    @Test
    fun oneSignalTakesTheSavedIdElseTheString() {
        // Offline, OneSignal keeps the app id in its init parameters while it waits for its server.
        fun appId(): Any? {
            // Reads OneSignal's private fields by reflection, so the check depends on the field
            // names delayedInitParams and appId.
            val params = OneSignal::class.java.getDeclaredField("delayedInitParams").apply { isAccessible = true }.get(null)
            return params.javaClass.getDeclaredField("appId").apply { isAccessible = true }.get(params)
        }
        start(MainActivity::class.java)
        assertEquals(app.getString(R.string.OneSignalID), appId())
        // A saved OneSignalID takes the place of the string resource.
        save("OneSignalID" to "11111111-2222-3333-4444-555555555555")
        start(MainActivity::class.java)
        assertEquals("11111111-2222-3333-4444-555555555555", appId())
    }
}
