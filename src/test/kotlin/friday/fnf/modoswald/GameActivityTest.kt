/*
 * Drives GameActivity by week: its background and looping track, the two sound toggles, the arrow
 * touches that swap the character pose through Glide, and a timer that opens the finish screen.
 * The week comes from the weekId extra, and both the timer and the delayed menu navigation run on
 * the main looper, so the tests move time forward with idle.
 */
package friday.fnf.modoswald

import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GameActivityTest : AppTest() {
    @Test
    fun weekSetsTheBackgroundAndTheTrack() {
        save("soundStatus" to "TRUE")
        // Each triple holds a week, its scene drawable or null, and its track; week 1 is expected
        // to show a plain colour instead of a drawable.
        listOf(Triple(1, null, R.raw.week1), Triple(2, R.drawable.week2_scene, R.raw.week2),
            Triple(3, R.drawable.week3_scene, R.raw.week3)).forEach { (weekId, scene, track) ->
            val game = start(GameActivity::class.java, weekId)
            val background = game.findViewById<ConstraintLayout>(R.id.scene).background
            if (scene == null) assertTrue(background is ColorDrawable) else assertEquals(scene, sceneOf(game))
            assertEquals(track, trackOf(Mediaplayer.mediaPlayer))
            assertMusic(true, game.findViewById(R.id.Btn_sound))
        }
        save("soundStatus" to "FALSE")
        // Saved as FALSE, the week 2 track is created but not playing, and the button shows off.
        val game = start(GameActivity::class.java, 2)
        assertEquals(R.drawable.week2_scene, sceneOf(game))
        assertMusic(false, game.findViewById(R.id.Btn_sound))
    }

    @Test
    fun soundButtonRestartsTheWeekTrackOrPauses() {
        val game = start(GameActivity::class.java, 3)
        val sound = game.findViewById<ImageView>(R.id.Btn_sound)
        // With no saved status the first click starts the week 3 track, and the second pauses it.
        sound.performClick()
        assertEquals(R.raw.week3, trackOf(Mediaplayer.mediaPlayer))
        assertMusic(true, sound)
        sound.performClick()
        assertMusic(false, sound)
    }

    @Test
    fun arrowSoundButtonFlipsTheSetting() {
        val toggle = start(GameActivity::class.java).findViewById<ImageView>(R.id.btn_arrow_sound)
        // With nothing saved the arrow sound counts as on.
        assertEquals(R.drawable.btn_arrow_on, drawableOf(toggle))
        toggle.performClick()
        // This setting is saved in lower case, unlike soundStatus, which uses TRUE and FALSE.
        assertEquals("false", prefs.getString("btn_arrow_sound", null))
        assertEquals(R.drawable.btn_arrow_off, drawableOf(toggle))
        toggle.performClick()
        assertEquals("true", prefs.getString("btn_arrow_sound", null))
        assertEquals(R.drawable.btn_arrow_on, drawableOf(toggle))
    }

    @Test
    fun arrowsShowTheirPoseAndPlayTheirSoundWhenArrowSoundIsOn() {
        val game = start(GameActivity::class.java)
        val character = game.findViewById<ImageView>(R.id.character)
        // The event has zero times and coordinates; dispatchTouchEvent sends it to the arrow's
        // touch listener.
        fun touch(arrow: ImageView, action: Int) = arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        assertShows(character, R.raw.idle)
        listOf(Triple(R.id.arrowleft, R.raw.pose_left, R.raw.sound_left), Triple(R.id.arrowdown, R.raw.pose_down, R.raw.sound_down),
            Triple(R.id.arrowup, R.raw.pose_up, R.raw.sound_up), Triple(R.id.arrowright, R.raw.pose_right, R.raw.sound_right)
        ).forEach { (id, pose, sound) ->
            val arrow = game.findViewById<ImageView>(id)
            // Pressing an arrow marks it pressed, plays its own sound through AudioPlay and shows
            // its pose; releasing it brings back the idle pose.
            touch(arrow, MotionEvent.ACTION_DOWN)
            assertTrue(arrow.isPressed)
            assertEquals(sound, trackOf(AudioPlay.mediaPlayer))
            assertShows(character, pose)
            touch(arrow, MotionEvent.ACTION_UP)
            assertFalse(arrow.isPressed)
            assertShows(character, R.raw.idle)
        }
        save("btn_arrow_sound" to "false")
        // Clearing the field means any sound played next would show up as a new player.
        AudioPlay.mediaPlayer = null
        touch(game.findViewById(R.id.arrowleft), MotionEvent.ACTION_DOWN)
        // With the arrow sound off, touching an arrow creates no player, but the pose still
        // changes.
        assertNull(AudioPlay.mediaPlayer)
        assertShows(character, R.raw.pose_left)
    }

    @Test
    fun finishScreenOpensAfter150Seconds() {
        val game = start(GameActivity::class.java, 2)
        // At 149 seconds nothing has opened; one more second reaches 150 and opens the finish
        // screen with the same weekId.
        idle(149_000)
        assertNull(next(game))
        idle(1_000)
        val finish = assertOpened(game, FinishActivity::class.java)
        assertEquals(2, finish.getIntExtra("weekId", 0))
    }

    @Test
    fun menuButtonOpensTheWeeksAndStopsTheTimer() {
        save("soundStatus" to "TRUE")
        val game = start(GameActivity::class.java)
        game.findViewById<ImageView>(R.id.btnMenu).performClick()
        // The week list opens one second after the click.
        idle(1000)
        assertOpened(game, WeekActivity::class.java)
        // The sound status was not toggled, so TRUE is saved again.
        assertEquals("TRUE", prefs.getString("soundStatus", null))
        // Idling past 150 seconds with no new intent shows the timer was cancelled.
        idle(150_000)
        assertNull(next(game))
    }

    @Test
    fun backOpensTheWeeksAndStopsTheTimer() {
        val game = start(GameActivity::class.java)
        game.onBackPressed()
        assertOpened(game, WeekActivity::class.java)
        // Idling past 150 seconds shows that system back also cancels the timer.
        idle(150_000)
        assertNull(next(game))
    }
}
