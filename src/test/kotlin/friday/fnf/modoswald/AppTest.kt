/*
 * Gives each screen test a shared base. Before every test it makes animators finish at once, gives
 * every shadow MediaPlayer a long duration and clears both singleton player fields; after every
 * test it resets Glide. Helpers save strings into the INFOS_FNF preferences, build an activity
 * through its whole start-up, advance the paused main looper, and read either the next started
 * intent or the resource that a drawable, background or player was made from. Values must be saved
 * before start, since the screens read them while starting.
 */
package friday.fnf.modoswald

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Looper
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Starts the app's screens under Robolectric with playable media and instant animations. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("INFOS_FNF", Context.MODE_PRIVATE)

    @Before
    fun setUpMediaAndAnimations() {
        // A scale of zero makes animators jump to their end values on the next frame, so a short
        // idle settles alpha and scale.
        ValueAnimator.setDurationScale(0f)
        // Longer than any idle below, so a looping track never runs the looper dry.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100_000_000, 0) }
        // Both objects outlive a test, so without this trackOf and assertMusic could read a player
        // left over from an earlier test.
        Mediaplayer.mediaPlayer = null
        AudioPlay.mediaPlayer = null
    }

    @After
    fun tearDownGlide() = Glide.tearDown()

    /**
     * commit writes synchronously, so a screen started next sees the values; if a key repeats, the
     * last pair wins.
     */
    fun save(vararg values: Pair<String, String>) =
        prefs.edit().apply { values.forEach { putString(it.first, it.second) } }.commit()

    /**
     * A null weekId adds no extra, so the screen uses whatever default it reads.
     */
    fun <T : Activity> start(screen: Class<T>, weekId: Int? = null): T {
        val intent = Intent(app, screen)
        weekId?.let { intent.putExtra("weekId", it) }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each call takes the intent off the queue: a second call returns the next one, or null when
     * none is left.
     */
    fun next(screen: Activity): Intent? = shadowOf(screen).nextStartedActivity

    /** Asserts that the activity opened the screen, and gives the intent it opened it with. */
    fun assertOpened(from: Activity, screen: Class<*>): Intent =
        next(from)!!.also { assertEquals(screen.name, it.component!!.className) }

    fun drawableOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    fun sceneOf(screen: Activity) = shadowOf(screen.findViewById<ConstraintLayout>(R.id.scene).background).createdFromResId

    /**
     * Throws a NullPointerException when no music player exists yet, so a test must first start a
     * screen or track that creates one.
     */
    fun assertMusic(on: Boolean, sound: ImageView) {
        assertEquals(on, Mediaplayer.mediaPlayer!!.isPlaying)
        assertEquals(if (on) R.drawable.btn_sound_on else R.drawable.btn_sound_off, drawableOf(sound))
    }

    fun trackOf(player: MediaPlayer?) = player?.let { shadowOf(it).sourceResId }

    /** Waits for Glide to show the raw image, told apart from the others by its colour. */
    fun assertShows(view: ImageView, raw: Int) {
        // Samples the pixel a fifth of the way in, so a 500 by 400 bitmap is read at (100, 80);
        // relative coordinates let a resized copy from Glide match the decoded original.
        val want = BitmapFactory.decodeResource(app.resources, raw).let { it.getPixel(it.width / 5, it.height / 5) }
        // Glide decodes on its own threads, so real sleeps are needed: 500 tries of 10 ms allow
        // about five seconds, and idle runs the main-thread posts that set the drawable.
        repeat(500) {
            val shown = (view.drawable as? BitmapDrawable)?.bitmap
            if (shown != null && shown.getPixel(shown.width / 5, shown.height / 5) == want) return
            Thread.sleep(10)
            idle()
        }
        fail("the view does not show raw resource $raw")
    }
}
