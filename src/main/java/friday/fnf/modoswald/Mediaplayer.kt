package friday.fnf.modoswald

import android.content.Context
import android.media.MediaPlayer

/**
 * Background music shared by every screen: one looping track at a time. It stays apart from
 * AudioPlay, whose single player each sound effect replaces.
 */
object Mediaplayer {
    var mediaPlayer: MediaPlayer? = null

    // Starts the track looping and drops the one before.
    fun play(c: Context, id: Int) {
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(c, id)?.apply {
            isLooping = true
            start()
        }
    }

    // Safe when nothing has played yet.
    fun pause() {
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
    }

    fun resume() {
        mediaPlayer?.start()
    }
}
