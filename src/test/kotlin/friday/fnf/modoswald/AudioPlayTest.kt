/*
 * Walks AudioPlay's single player through a one-shot effect, a looping track, resuming, switching
 * tracks, pausing and release. Every call goes through the same mediaPlayer field, so each step
 * checks whether the field still holds the earlier instance or a new one.
 */
package friday.fnf.modoswald

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class AudioPlayTest : AppTest() {
    @Test
    fun effectsPlayOnceAndLoopingAudioContinuesPausesAndEnds() {
        AudioPlay.playAudioOnce(app, R.raw.button, true)
        assertFalse(AudioPlay.mediaPlayer!!.isLooping)
        assertTrue(AudioPlay.mediaPlayer!!.isPlaying)

        AudioPlay.playAudio(app, R.raw.win)
        val player = AudioPlay.mediaPlayer!!
        assertTrue(player.isLooping && player.isPlaying)
        // The player is paused directly, so only continuePlaying can make it play again.
        player.pause()
        AudioPlay.continuePlaying(app, R.raw.win)
        // The same track id resumes the existing instance instead of creating a new one.
        assertSame(player, AudioPlay.mediaPlayer)
        assertTrue(player.isPlaying)

        AudioPlay.continuePlaying(app, R.raw.menu)
        // A different id replaces the player with one built from the new track.
        assertNotSame(player, AudioPlay.mediaPlayer)
        assertEquals(R.raw.menu, trackOf(AudioPlay.mediaPlayer))
        assertTrue(AudioPlay.mediaPlayer!!.isPlaying)

        val last = AudioPlay.mediaPlayer!!
        AudioPlay.pauseAudio()
        assertFalse(last.isPlaying)
        AudioPlay.destroyAudio()
        assertNull(AudioPlay.mediaPlayer)
        // END is the state a shadow player enters on release, so destroyAudio released the player
        // as well as clearing the field.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).state)
    }
}
