/*
 * Shows the screen reached after a game, with replay, menu, store, share, rate and sound buttons.
 * It sets the background from weekId, plays the win sound, staggers the entry animations, and
 * picks an image ad, a banner ad or none from stored settings. Sound state lives in check, which
 * is true while sound is off, and is written back as soundStatus when leaving for the menu or
 * replaying. All settings are strings in the INFOS_FNF preferences file, reached through save and
 * read. The rate dialog sends ratings of 4 or more to the store page.
 */
package friday.fnf.modoswald

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.easyandroidanimations.library.FadeInAnimation
import com.easyandroidanimations.library.ScaleInAnimation
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class FinishActivity : AppCompatActivity() {

    /**
     * Bound only when the dialog's submit button is pressed, so reading it before then throws.
     */
    lateinit var RatingBar: RatingBar
    lateinit var mAdView : AdView
    /**
     * True means sound is off: onCreate and the sound button set it false right after turning
     * sound on, and leaving saves TRUE while it is false.
     */
    var check = true
    /**
     * Star count from the rating bar, truncated toward zero, so 3.5 stars gives 3.
     */
    var RateNum :Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish)
        val Btn_sound = findViewById<ImageView>(R.id.Btn_sound)
        val Btn_rate = findViewById<ImageView>(R.id.btnShare)
        val Btn_replay = findViewById<ImageView>(R.id.replay)
        val Btn_store = findViewById<ImageView>(R.id.store)
        val Btn_share = findViewById<ImageView>(R.id.share)
        val scene = findViewById<ConstraintLayout>(R.id.scene)
        val checkStatus = read("soundStatus","true")
        val Btn_menu = findViewById<ImageView>(R.id.btnMenu)
        // Only the exact, case-sensitive string TRUE selects the sound-on branch; any other stored
        // value starts with sound off.
        if (checkStatus == "TRUE"){
            check = true
        }else{
            check = false
        }

        /// Sound
        val weekId = intent.getIntExtra("weekId",1)
        // Both branches set the same week background; weekId 1, the default, keeps the layout's
        // own background.
        if (check){
            if (weekId == 3){
                scene.background = ContextCompat.getDrawable(this, R.drawable.week3_scene)
            }else if (weekId == 2){
                scene.background = ContextCompat.getDrawable(this, R.drawable.week2_scene)
            }
            // Plays the win sound once, and check then becomes false to mark sound as on.
            AudioPlay.playAudioOnce(this, R.raw.win)
            Btn_sound.setImageResource(R.drawable.btn_sound_on)

            check = false
        }else{
            Mediaplayer.pause()
            Btn_sound.setImageResource(R.drawable.btn_sound_off)
            check = true
            if (weekId == 3){
                scene.background = ContextCompat.getDrawable(this, R.drawable.week3_scene)
            }else if (weekId == 2){
                scene.background = ContextCompat.getDrawable(this, R.drawable.week2_scene)
            }
        }
        /// Sound done

        val aniSlide: Animation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_top)
        val logo = findViewById<ImageView>(R.id.LogoGame)
        logo.startAnimation(aniSlide)

        //Animation
        YoYo.with(Techniques.Flash)
            .duration(2500)
            .repeat(10000)
            .playOn(findViewById<ImageView>(R.id.LogoGame))

        // Delays are in milliseconds from now: stars at 300, 600 and 900, the finish view at 1000,
        // replay at 1200, and store and share together at 1500, each animating over 400.
        val handler = android.os.Handler()
        handler.postDelayed({
            FadeInAnimation(findViewById(R.id.star1)).setDuration(400).animate()
        }, 300)

        handler.postDelayed({
            FadeInAnimation(findViewById(R.id.star2)).setDuration(400).animate()
        }, 600)

        handler.postDelayed({
            FadeInAnimation(findViewById(R.id.star3)).setDuration(400).animate()
        }, 900)

        handler.postDelayed({
            FadeInAnimation(findViewById(R.id.finish)).setDuration(400).animate()
        }, 1000)

        handler.postDelayed({
            ScaleInAnimation(findViewById(R.id.replay)).setDuration(400).animate()
        }, 1200)

        handler.postDelayed({
            ScaleInAnimation(findViewById(R.id.store)).setDuration(400).animate()
        }, 1500)

        handler.postDelayed({
            ScaleInAnimation(findViewById(R.id.share)).setDuration(400).animate()
        }, 1500)

        ///Sound
        Btn_sound.setOnClickListener {
            // Toggles the state: from off it shows the on icon and starts the menu music; from on
            // it shows the off icon and pauses.
            if (check){
                Btn_sound.setImageResource(R.drawable.btn_sound_on)
                check = false
                Mediaplayer.play(this, R.raw.menu)

            }else{
                Btn_sound.setImageResource(R.drawable.btn_sound_off)
                check = true
                Mediaplayer.pause()

            }
        }
        /////Sound done

        ///Rate
      Btn_rate.setOnClickListener {
          rate()
        }
        ///Rate done

        ///Menu
        Btn_menu.setOnClickListener {
            AudioPlay.playAudioOnce(this, R.raw.backsound)
            YoYo.with(Techniques.RotateOutUpLeft)
                .duration(400)
                .onEnd {
                    // The sound state is saved only after the exit animation ends, just before
                    // leaving, so the next screen reads the current choice.
                    val Activity_menu: Intent = Intent(this, WeekActivity::class.java)
                    if (!check) {
                        save("soundStatus", "TRUE")
                    } else {
                        save("soundStatus", "FALSE")
                    }
                    startActivity(Activity_menu)
                }
                .playOn(Btn_menu)
        }
        ///Menu done

        ///Replay
        Btn_replay.setOnClickListener {
            AudioPlay.playAudioOnce(this, R.raw.button)
            YoYo.with(Techniques.FlipOutY)
                .duration(400)
                .onEnd {
                    val Activity_Game: Intent = Intent(this, GameActivity::class.java)
                    if (!check) {
                        save("soundStatus", "TRUE")
                    } else {
                        save("soundStatus", "FALSE")
                    }
                    // Forwards the weekId received by this screen unchanged.
                    Activity_Game.putExtra("weekId",weekId)
                    startActivity(Activity_Game)
                }
                .playOn(Btn_replay)

        }
        ///Replay done

        // Advertisement
        if (read("ImageAD", "null") != "null" && read("ShowImageAD", "false") == "true") {
            // Hides the banner container so only the image ad is visible.
            findViewById<RelativeLayout>(R.id.adViewAll).visibility = View.GONE

            Glide.with(this)
                .load(read("ImageAD", "null"))
                .placeholder(R.drawable.loading)
                .transform(
                    CenterInside(),
                    RoundedCorners(24)
                )
                .into(findViewById<ImageView>(R.id.imageAD))

            // Tapping the image opens the stored urlOfArticle with whatever app the system picks
            // for viewing it.
            findViewById<View>(R.id.imageAD).setOnClickListener {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(read("urlOfArticle", "null"))
                    )
                )
            }
        } else if (read("ShowImageAD", "false") == "false"
            && read("ADbannerShow", "true") == "true"
        ) {
            findViewById<View>(R.id.imageAD).visibility = View.GONE
            // Initializes the ads SDK before the banner is built; the completion callback is
            // empty, so the banner load goes ahead without waiting for it.
            MobileAds.initialize(this) { }
            mAdView = AdView(this)
            // The unit id comes from preferences, falling back to the string resource when none is
            // stored.
            mAdView.adUnitId =
                read("ADbanner", getString(R.string.ADbanner))
            mAdView.setAdSize(AdSize.LARGE_BANNER)
            findViewById<FrameLayout>(R.id.adViewBanner).addView(mAdView)
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)

        } else {
            findViewById<View>(R.id.imageAD).visibility = View.GONE
            findViewById<View>(R.id.adViewAll).visibility = View.GONE
        }
        // Advertisement done

        ///Shop
        Btn_store.setOnClickListener {
            AudioPlay.playAudioOnce(this, R.raw.button)
            clicktoGoStore()
        }

        ///Share
        Btn_share.setOnClickListener {
            clickShare(Btn_share)
        }

    }


    /**
     * Sends a plain-text chooser with the share message and this app's store link, built from
     * packageName.
     */
    fun clickShare(view: View) {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT,
            """${getString(R.string.ShareMsg)} : https://play.google.com/store/apps/details?id=$packageName"""
        )
        sharingIntent.type = "text/plain"
        startActivity(Intent.createChooser(sharingIntent, "Send to your friend"))
    }



    /**
     * Opens the store's developer page for the Publisher value from preferences or, if it is
     * unset, the bundled resource.
     */
    fun clicktoGoStore(){
        startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/developer?id=" +
                            read("Publisher", getString(R.string.Publisher))
                )
            )
        )
    }

    /**
     * Back goes to the week screen by starting WeekActivity.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, WeekActivity::class.java))

    }

    /**
     * Pauses music whenever the screen leaves the foreground, including when a button starts
     * another activity.
     */
    override fun onPause() {
        Mediaplayer.pause()
        super.onPause()
    }


    /**
     * apply writes the value in the background and returns at once; every key and value here is
     * stored as a string.
     */
    fun save(valueKey: String?, value: String?) {
        val savePref = getSharedPreferences("INFOS_FNF", MODE_PRIVATE)
        val editor = savePref.edit()
        editor.putString(valueKey, value)
        editor.apply()
    }

    /**
     * Returns valueDefault when the key is absent.
     */
    fun read(valueKey: String?, valueDefault: String?): String? {
        val readPref = getSharedPreferences("INFOS_FNF", MODE_PRIVATE)
        return readPref.getString(valueKey, valueDefault)
    }

    fun rate() {
        read("Rating", "NON")
        // Marks RatingSave as OUI each time the dialog opens, before any rating is given.
        save("RatingSave", "OUI")
        val messageBoxView =
            LayoutInflater.from(this).inflate(R.layout.cutom_dialog, null)
        val messageBoxBuilder =
            AlertDialog.Builder(this).setView(messageBoxView)


        val content = messageBoxView.findViewById<TextView>(R.id.message_box_content)
        content.text = "We hope that you are enjoying our game."
        //Show the dialog
        val  messageBoxInstance = messageBoxBuilder.show()

        messageBoxView.findViewById<ImageView>(R.id.closeBtn)
            .setOnClickListener { messageBoxInstance.dismiss() }

        //Handle button clicks on alert box action buttons
       messageBoxView.findViewById<Button>(R.id.submitbtn)
            .setOnClickListener {

                // Looked up on submit, so the rating read is the one currently set in the dialog.
                RatingBar= messageBoxView.findViewById(R.id.Rateing)
                RateNum = RatingBar.rating.toInt()

               // Only 4 or 5 whole stars open the store listing through a market link; lower
               // ratings just dismiss the dialog and show a thank-you toast.
               if (RateNum > 3){
                    val uri = Uri.parse("market://details?id=" + packageName)
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)

                    messageBoxInstance.dismiss();
                   startActivity(goToMarket)
                }else{
                    messageBoxInstance.dismiss()
                   Toast.makeText(this,"Thank you for your feedback", Toast.LENGTH_LONG).show()
                }
            }
    }
}
