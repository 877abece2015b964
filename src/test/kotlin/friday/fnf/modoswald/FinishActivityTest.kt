/*
 * Opens FinishActivity with and without a weekId and checks its background, the win effect, the
 * sound toggle, the entrance animations and where each button leads. The sound status saved before
 * start decides whether the win effect plays and whether music already running is paused.
 */
package friday.fnf.modoswald

import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FinishActivityTest : AppTest() {
    @Test
    fun winEffectAndTheWeekBackground() {
        save("soundStatus" to "TRUE")
        // With sound on, week 3 gives the week 3 scene and starts the win effect on AudioPlay's
        // player.
        var finish = start(FinishActivity::class.java, 3)
        assertEquals(R.drawable.week3_scene, sceneOf(finish))
        assertEquals(R.raw.win, trackOf(AudioPlay.mediaPlayer))
        assertTrue(AudioPlay.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.btn_sound_on, drawableOf(finish.findViewById(R.id.Btn_sound)))

        save("soundStatus" to "FALSE")
        // A menu track is started first so there is music for the FALSE status to pause.
        Mediaplayer.play(app, R.raw.menu)
        finish = start(FinishActivity::class.java, 2)
        assertEquals(R.drawable.week2_scene, sceneOf(finish))
        assertMusic(false, finish.findViewById(R.id.Btn_sound))
    }

    @Test
    fun starsAndButtonsAnimateIn() {
        val finish = start(FinishActivity::class.java)
        val faded = listOf(R.id.star1, R.id.star2, R.id.star3, R.id.finish).map { finish.findViewById<View>(it) }
        val scaled = listOf(R.id.replay, R.id.store, R.id.share).map { finish.findViewById<View>(it) }
        // Two seconds let the animations the screen starts reach their end values.
        idle(2000)
        // The layout starts them transparent and scaled to nothing.
        faded.forEach { assertEquals(1f, it.alpha) }
        scaled.forEach { assertEquals(1f, it.scaleX); assertEquals(1f, it.scaleY) }
    }

    @Test
    fun soundButtonPlaysTheMenuTrackOrPauses() {
        val sound = start(FinishActivity::class.java).findViewById<ImageView>(R.id.Btn_sound)
        // With no saved status the first click plays the menu track, and the second pauses it.
        sound.performClick()
        assertEquals(R.raw.menu, trackOf(Mediaplayer.mediaPlayer))
        assertMusic(true, sound)
        sound.performClick()
        assertMusic(false, sound)
    }

    @Test
    fun replayMenuAndBackLeaveTheScreen() {
        save("soundStatus" to "TRUE")
        val finish = start(FinishActivity::class.java, 3)
        finish.findViewById<ImageView>(R.id.replay).performClick()
        // The game opens only after a one-second delay and carries the same weekId, 3.
        idle(1000)
        val game = assertOpened(finish, GameActivity::class.java)
        assertEquals(3, game.getIntExtra("weekId", 0))

        // Turning the sound off before leaving makes the menu button save FALSE.
        finish.findViewById<ImageView>(R.id.Btn_sound).performClick()
        finish.findViewById<ImageView>(R.id.btnMenu).performClick()
        idle(1000)
        assertOpened(finish, WeekActivity::class.java)
        assertEquals("FALSE", prefs.getString("soundStatus", null))

        // System back opens the week list at once, with no idle.
        finish.onBackPressed()
        assertOpened(finish, WeekActivity::class.java)
    }

    @Test
    fun storeOpensThePublisherPage() {
        var finish = start(FinishActivity::class.java)
        finish.findViewById<ImageView>(R.id.store).performClick()
        assertEquals("https://play.google.com/store/apps/developer?id=" + app.getString(R.string.Publisher), next(finish)!!.dataString)
        // A saved Publisher replaces the string resource and goes into the address as it is, so
        // the plus sign is not encoded.
        save("Publisher" to "Saved+Publisher")
        finish = start(FinishActivity::class.java)
        finish.findViewById<ImageView>(R.id.store).performClick()
        assertEquals("https://play.google.com/store/apps/developer?id=Saved+Publisher", next(finish)!!.dataString)
    }
}
