/*
 * Keeps one shared MediaPlayer for the app's sounds and music, rebuilt from a raw resource by each
 * play call. lastResource records the resource loaded last, so continuePlaying can resume the
 * current track or switch to another. pauseAudio and destroyAudio act on whichever player is
 * current.
 */
package friday.fnf.modoswald

import android.content.Context
import android.media.MediaPlayer

object AudioPlay {
    var mediaPlayer: MediaPlayer? = null
    /**
     * Compared in continuePlaying so that asking for the already loaded resource resumes it rather
     * than reloading it.
     */
    var lastResource: Int? = null
    fun playAudio(c: Context, id: Int, isLooping: Boolean = true) {
        createMediaPlayer(c, id)
        mediaPlayer?.apply {
            this.isLooping = isLooping
            if (!isPlaying) {
                start()
            }

        }
    }

    // Plays the resource once; the looping flag is ignored and the player is released when done
    fun playAudioOnce(c: Context, id: Int, isLooping: Boolean = true) {
        createMediaPlayer(c, id)
        mediaPlayer?.apply {
            this.isLooping = false
            if (!isPlaying) {
                start()
            }
        }
        mediaPlayer?.setOnCompletionListener { mp ->
            mp?.release()
        }
    }

    private fun createMediaPlayer(c: Context, id: Int) {
        mediaPlayer = MediaPlayer.create(c, id)
        lastResource = id
    }

    private fun replaceMediaPlayer(c: Context,id: Int) {
        mediaPlayer?.reset()
        mediaPlayer = MediaPlayer.create(c, id)
        lastResource = id
    }

    /**
     * When specificResource is null or equal to lastResource, this only resumes the current
     * player; otherwise the old one is reset and replaced first.
     */
    fun continuePlaying(c: Context,specificResource: Int? = null) {
        specificResource?.let {
            if (lastResource != it) {
                replaceMediaPlayer(c,it)
            }
        }
        mediaPlayer?.let {
            if (!it.isPlaying) {
                it.start()
            }
        }
    }

   fun pauseAudio() {
        mediaPlayer?.pause()
        mediaPlayer?.reset()
    }

    fun destroyAudio() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
