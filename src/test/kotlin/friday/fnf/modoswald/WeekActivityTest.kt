/*
 * Checks the week list: the saved sound status decides whether the shared music resumes or pauses,
 * and each week button plays a button effect, saves the sound status and opens the game with its
 * week after one second. It also checks that the back button and system back both return to the
 * menu.
 */
package friday.fnf.modoswald

import android.widget.Button
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test

class WeekActivityTest : AppTest() {
    @Test
    fun savedSoundStatusResumesOrPausesTheMusic() {
        // The menu track is paused first, so a TRUE status has to resume it.
        Mediaplayer.play(app, R.raw.menu)
        Mediaplayer.pause()
        save("soundStatus" to "TRUE")
        var week = start(WeekActivity::class.java)
        var sound = week.findViewById<ImageView>(R.id.Btn_sound)
        assertMusic(true, sound)
        sound.performClick()
        assertMusic(false, sound)

        Mediaplayer.resume()
        // Only the exact upper-case TRUE counts as on: lower-case true pauses music that was
        // running.
        save("soundStatus" to "true")
        week = start(WeekActivity::class.java)
        sound = week.findViewById(R.id.Btn_sound)
        assertMusic(false, sound)
    }

    @Test
    fun weekButtonsOpenTheGameWithTheirWeek() {
        // Offline no interstitial loads, so the game starts at once.
        save("ADbIntersialShow" to "true")
        listOf(R.id.week1 to 1, R.id.week2 to 2, R.id.week3 to 3).forEach { (button, weekId) ->
            save("soundStatus" to "FALSE")
            val week = start(WeekActivity::class.java)
            // The status was saved as FALSE, so this click turns the sound on and the week button
            // saves TRUE.
            week.findViewById<ImageView>(R.id.Btn_sound).performClick()
            week.findViewById<Button>(button).performClick()
            // The button effect plays at once, and the game opens one second later with the
            // button's weekId.
            assertEquals(R.raw.button, trackOf(AudioPlay.mediaPlayer))
            idle(1000)
            val game = assertOpened(week, GameActivity::class.java)
            assertEquals(weekId, game.getIntExtra("weekId", 0))
            assertEquals("TRUE", prefs.getString("soundStatus", null))
        }
        // A late config can turn the interstitial on after this screen opened without one.
        save("ADbIntersialShow" to "false")
        val week = start(WeekActivity::class.java)
        // The switch turns on only after the screen has started, and the game still opens one
        // second after the click.
        save("ADbIntersialShow" to "true")
        week.findViewById<Button>(R.id.week1).performClick()
        idle(1000)
        assertOpened(week, GameActivity::class.java)
    }

    @Test
    fun backButtonAndSystemBackOpenTheMenu() {
        save("soundStatus" to "TRUE")
        val week = start(WeekActivity::class.java)
        week.findViewById<ImageView>(R.id.Btn_sound).performClick()
        // The back button plays backsound, opens the menu after one second and saves FALSE,
        // because the sound was just turned off.
        week.findViewById<ImageView>(R.id.backBtn).performClick()
        idle(1000)
        assertOpened(week, MainActivity::class.java)
        assertEquals(R.raw.backsound, trackOf(AudioPlay.mediaPlayer))
        assertEquals("FALSE", prefs.getString("soundStatus", null))

        // System back opens the menu at once, with no idle.
        week.onBackPressed()
        assertOpened(week, MainActivity::class.java)
    }
}
