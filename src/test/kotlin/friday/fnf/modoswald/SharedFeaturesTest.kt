/*
 * Runs each screen that carries a shared feature through the same checks: the share chooser, music
 * resuming after the screen returns, the rating dialog and the image or banner ads chosen by saved
 * preferences. Each loop starts a fresh activity, and saves made for one screen stay in the
 * preferences for the next.
 */
package friday.fnf.modoswald

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Share, rating, ads and music on return: the features that several screens carry out alike. */
class SharedFeaturesTest : AppTest() {
    @Test
    fun shareSendsTheMessageWithTheStoreLink() {
        listOf(MainActivity::class.java, FinishActivity::class.java).forEach { screen ->
            val activity = start(screen)
            activity.findViewById<View>(R.id.share).performClick()
            // Share opens a chooser that wraps a plain-text ACTION_SEND intent.
            val chooser = next(activity)!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals("Send to your friend", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            // The text is the ShareMsg resource, then " : ", then the store page for this package.
            assertEquals(app.getString(R.string.ShareMsg) + " : https://play.google.com/store/apps/details?id=friday.fnf.modoswald",
                send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun musicPlaysAgainWhenTheScreenComesBack() {
        listOf(MainActivity::class.java, WeekActivity::class.java, GameActivity::class.java).forEach { screen ->
            save("soundStatus" to "TRUE")
            // A track is started first, so the screen has a player to resume.
            Mediaplayer.play(app, R.raw.menu)
            val controller = Robolectric.buildActivity(screen).setup()
            val sound = controller.get().findViewById<ImageView>(R.id.Btn_sound)
            // Driving the lifecycle through pause, stop, restart and resume imitates leaving and
            // coming back; with the sound status TRUE, the music plays again.
            controller.pause().stop().restart().start().resume()
            assertMusic(true, sound)
            sound.performClick()
            assertMusic(false, sound)
        }
    }

    @Test
    fun ratingDialogSendsFourStarsOrMoreToTheStore() {
        // Each screen is paired with the id of its own rating button; on the game and finish
        // screens that is btnShare.
        listOf(MainActivity::class.java to R.id.rate, WeekActivity::class.java to R.id.BTN_rate,
            GameActivity::class.java to R.id.btnShare, FinishActivity::class.java to R.id.btnShare).forEach { (screen, button) ->
            val activity = start(screen)
            // Clicks the button, takes the latest dialog and sets its rating bar in code.
            fun open(stars: Float): AlertDialog {
                activity.findViewById<View>(button).performClick()
                return (ShadowDialog.getLatestDialog() as AlertDialog).apply { findViewById<RatingBar>(R.id.Rateing).rating = stars }
            }
            var dialog = open(4f)
            // Just opening the dialog saves RatingSave as OUI, before any submit.
            assertEquals("OUI", prefs.getString("RatingSave", null))
            dialog.findViewById<Button>(R.id.submitbtn).performClick()
            assertFalse(dialog.isShowing)
            // A rating of 4 stars sends the user to the market page for this package.
            assertEquals("market://details?id=friday.fnf.modoswald", next(activity)!!.dataString)

            dialog = open(3.5f)
            dialog.findViewById<Button>(R.id.submitbtn).performClick()
            assertFalse(dialog.isShowing)
            // Below 4 stars, only a thank-you toast appears.
            assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())

            dialog = open(5f)
            dialog.findViewById<ImageView>(R.id.closeBtn).performClick()
            assertFalse(dialog.isShowing)
            // next returns null, so neither the 3.5-star submit nor the close button started an
            // activity; the 4-star intent was already taken off the queue.
            assertNull(next(activity))
        }
    }

    @Test
    fun adsFollowTheSavedConfig() {
        listOf(MainActivity::class.java to R.id.ReactionTimeTest, FinishActivity::class.java to R.id.imageAD).forEach { (screen, imageAd) ->
            save("ImageAD" to "http://ad.invalid/ad.png", "ShowImageAD" to "true", "urlOfArticle" to "http://article.invalid/")
            var activity = start(screen)
            // When the image ad is on, the banner container is hidden.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.adViewAll).visibility)
            val image = activity.findViewById<ImageView>(imageAd)
            assertEquals(R.drawable.loading, drawableOf(image))
            image.performClick()
            assertEquals("http://article.invalid/", next(activity)!!.dataString)

            // ShowImageAD is now false, so the banner is used: an AdView is added as the first
            // child of adViewBanner, with the saved unit id and LARGE_BANNER.
            save("ShowImageAD" to "false", "ADbannerShow" to "true", "ADbanner" to "banner-unit")
            activity = start(screen)
            assertEquals(View.GONE, activity.findViewById<View>(imageAd).visibility)
            val banner = activity.findViewById<FrameLayout>(R.id.adViewBanner).getChildAt(0) as AdView
            assertEquals("banner-unit", banner.adUnitId)
            assertEquals(AdSize.LARGE_BANNER, banner.adSize)

            // With both ads off, both views are hidden.
            save("ADbannerShow" to "false")
            activity = start(screen)
            assertEquals(View.GONE, activity.findViewById<View>(imageAd).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.adViewAll).visibility)
        }
    }
}
