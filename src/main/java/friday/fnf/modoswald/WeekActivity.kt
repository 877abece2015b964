/*
 * Shows a screen where the player picks one of three weeks, then starts GameActivity with that
 * week's number in the "weekId" extra. Sound state lives in the check field and is persisted as
 * "soundStatus" in the "INFOS_FNF" preferences. onCreate reads that value, and the back and week
 * buttons write it back so the next screen can restore it. When the "ADbIntersialShow" preference
 * is "true" at creation, an interstitial ad is loaded, and a week click shows it first and starts
 * the game only after it closes. A rating dialog sends high ratings to the store page.
 */
package friday.fnf.modoswald

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class WeekActivity : AppCompatActivity() {
    /**
     * Holds the last submitted star count truncated to an int; only rate() sets it.
     */
    var rateNum = 0
    lateinit var ratingBar: RatingBar
    private lateinit var mInterstitialAd: InterstitialAd
    private var mp: MediaPlayer? = null

    /**
     * The meaning of check is inverted relative to sound: after onCreate, false means music is
     * playing and the icon shows on, while true means paused. Every save of "soundStatus" writes
     * "TRUE" when check is false.
     */
    var check = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_week)
        val back_btn=findViewById<ImageView>(R.id.backBtn)
        val Btn_sound=findViewById<ImageView>(R.id.Btn_sound)
        val btn_rate=findViewById<ImageView>(R.id.BTN_rate)
        val week1=findViewById<Button>(R.id.week1)
        val week2=findViewById<Button>(R.id.week2)
        val week3=findViewById<Button>(R.id.week3)

        // Any stored value other than exactly "TRUE" leaves sound off, including the "false"
        // default when nothing was saved.
        val sound = read("soundStatus", "false")
        if (sound == "TRUE") { check = true }
        else { check = false }

        // Flips check right after applying the state, so a stored "TRUE" ends with check false,
        // matching the meaning used by the click handlers and onResume.
        if (check) {
            Mediaplayer.resume()
            Btn_sound.setImageResource(R.drawable.btn_sound_on)
            check = false
        } else {
            Mediaplayer.pause()
            Btn_sound.setImageResource(R.drawable.btn_sound_off)
            check = true
        }

        val aniSlide: Animation = AnimationUtils.loadAnimation(this@WeekActivity, R.anim.abc_slide_in_top)
        findViewById<ImageView>(R.id.LogoGame).startAnimation(aniSlide)
        // A 2500 ms flash repeated 10000 times keeps the logo blinking for as long as the screen
        // is normally open.
        YoYo.with(Techniques.Flash)
            .duration(2500)
            .repeat(10000)
            .playOn(findViewById<View>(R.id.LogoGame))

        //Admob Start==================================>
        if (read("ADbIntersialShow", "false") == "true") {
            // Only inside this branch is mInterstitialAd assigned, which is why later code tests
            // isInitialized before touching it.
            MobileAds.initialize(this)
            mInterstitialAd = InterstitialAd(this)
            // The ad unit id comes from preferences, falling back to the string resource when none
            // was saved.
            mInterstitialAd.adUnitId = read("ADbIntersial", getString(R.string.ADbIntersial))
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
        //Admob End==================================>

        back_btn.setOnClickListener {
            // Navigation runs in onEnd, so the slide-out animation finishes before the sound state
            // is saved and MainActivity starts.
            YoYo.with(Techniques.SlideOutLeft).duration(300).onEnd {
                AudioPlay.playAudioOnce(this@WeekActivity, R.raw.backsound)
                val intent = Intent(this@WeekActivity, MainActivity::class.java)
                if (!check) {
                    save("soundStatus", "TRUE")
                } else {
                    save("soundStatus", "FALSE")
                }
                startActivity(intent)
            }
                .playOn(back_btn)
        }

        // Each week button follows the same steps: click sound, 400 ms flip, persist sound state,
        // then start GameActivity with weekId 1, 2 or 3, possibly after an interstitial.
        week1.setOnClickListener {
            AudioPlay.playAudioOnce(this@WeekActivity, R.raw.button)
            YoYo.with(Techniques.FlipOutY)
                .duration(400)
                .onEnd {

                    val intent = Intent(this@WeekActivity, GameActivity::class.java)
                    if (!check) {
                        save("soundStatus", "TRUE")
                    } else {
                        save("soundStatus", "FALSE")
                    }
                    intent.putExtra("weekId", 1)
                    // The ad exists only if the flag was "true" when this screen opened; a late
                    // config can turn the flag on afterwards.
                    if (::mInterstitialAd.isInitialized && read("ADbIntersialShow", "false") == "true") {
                        // The listener is replaced on every click, so onAdClosed starts the intent
                        // of the week just tapped rather than an earlier one. It also requests a
                        // fresh ad so the next click can show one.
                        mInterstitialAd.adListener =
                            object : AdListener() {
                                override fun onAdClosed() {
                                    mInterstitialAd.loadAd(AdRequest.Builder().build())
                                    startActivity(intent)
                                }
                            }

                        // When no ad has finished loading yet, the game starts at once and no ad
                        // is shown for this click.
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        } else {
                            startActivity(intent)
                        }
                    } else { startActivity(intent) }
                }
                .playOn(week1)
        }

        week2.setOnClickListener {
            AudioPlay.playAudioOnce(this@WeekActivity, R.raw.button)
            YoYo.with(Techniques.FlipOutY)
                .duration(400)
                .onEnd {
                    val intent = Intent(this@WeekActivity, GameActivity::class.java)
                    intent.putExtra("weekId", 2)
                    if (!check) {
                        save("soundStatus", "TRUE")
                    } else {
                        save("soundStatus", "FALSE")
                    }
                    if (::mInterstitialAd.isInitialized && read("ADbIntersialShow", "false") == "true") {
                        mInterstitialAd.adListener =
                            object : AdListener() {
                                override fun onAdClosed() {
                                    mInterstitialAd.loadAd(AdRequest.Builder().build())
                                    startActivity(intent)
                                }
                            }
                        if (mInterstitialAd.isLoaded)
                            mInterstitialAd.show()
                        else
                            startActivity(intent)
                    } else { startActivity(intent) }
                }
                .playOn(week2)
        }

        week3.setOnClickListener {
            AudioPlay.playAudioOnce(this@WeekActivity, R.raw.button)
            YoYo.with(Techniques.FlipOutY)
                .duration(400)
                .onEnd {
                    val intent = Intent(this@WeekActivity, GameActivity::class.java)
                    intent.putExtra("weekId", 3)
                    if (!check) {
                        save("soundStatus", "TRUE")
                    } else {
                        save("soundStatus", "FALSE")
                    }
                    if (::mInterstitialAd.isInitialized && read("ADbIntersialShow", "false") == "true") {
                        mInterstitialAd.adListener =
                            object : AdListener() {
                                override fun onAdClosed() {
                                    mInterstitialAd.loadAd(AdRequest.Builder().build())
                                    startActivity(intent)
                                }
                            }
                        if (mInterstitialAd.isLoaded)
                            mInterstitialAd.show()
                        else
                            startActivity(intent)
                    } else { startActivity(intent) }
                }
                .playOn(week3)
        }

        // Tapping toggles check and the music together: from check true (paused) it resumes and
        // sets false, and the reverse. Only the in-memory flag changes here; it is persisted when
        // the user leaves through the back or week buttons.
        Btn_sound.setOnClickListener {
            if (check) {
                Btn_sound.setImageResource(R.drawable.btn_sound_on)
                check = false
                Mediaplayer.resume()
            } else {
                Btn_sound.setImageResource(R.drawable.btn_sound_off)
                check = true
                Mediaplayer.pause()
            }
        }

        btn_rate.setOnClickListener {
            AudioPlay.playAudioOnce(this@WeekActivity,R.raw.button)
            rate()
        }
    }

    /**
     * Both helpers use the private "INFOS_FNF" file. apply updates the in-memory copy at once and
     * writes to disk in the background, so a read right after sees the new value.
     */
    fun save(valueKey: String?, value: String?) {
        val flag: SharedPreferences =
            getSharedPreferences("INFOS_FNF", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = flag.edit()
        editor.putString(valueKey, value)
        editor.apply()
    }

    fun read(valueKey: String?, valueDefault: String?): String? {
        val flag: SharedPreferences =
            getSharedPreferences("INFOS_FNF", Context.MODE_PRIVATE)
        // Returns valueDefault when the key has never been saved.
        return flag.getString(valueKey, valueDefault)
    }
    /**
     * This pauses the shared Mediaplayer whenever the screen leaves the foreground; onCreate
     * resumes it only if the saved state is "TRUE", and onResume while the icon shows it on.
     */
    override fun onPause() {
        Mediaplayer.pause()
        super.onPause()
    }

    /**
     * Resumes music only when check is false, meaning sound was on before onPause paused it.
     */
    override fun onResume() {
        super.onResume()
        if (!check) Mediaplayer.resume()
    }
    override fun onBackPressed() {

        // Starts MainActivity without calling super, so the back key does not finish this activity
        // itself.
        startActivity(
            Intent(
                this@WeekActivity,
                MainActivity::class.java
            )
        )
    }
    fun rate() {
        read("Rating", "NON")
        // Marks "RatingSave" as "OUI" as soon as the dialog opens, whatever the user then picks.
        save("RatingSave", "OUI")
        val messageBoxView = LayoutInflater.from(this).inflate(R.layout.cutom_dialog,null)
        val messageBoxBuilder = AlertDialog.Builder(this).setView(messageBoxView)

        messageBoxView.findViewById<TextView>(R.id.message_box_content).text = "We hope that you are enjoying our game."

        // show() both builds and displays the dialog; the returned instance is kept so the close
        // and submit handlers can dismiss it.
        val messageBoxInstance = messageBoxBuilder.show()

        messageBoxView.findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            messageBoxInstance.dismiss()
        }

        messageBoxView.findViewById<Button>(R.id.submitbtn).setOnClickListener {
            ratingBar = messageBoxView.findViewById<RatingBar>(R.id.Rateing)
            // toInt truncates, so 3.5 stars gives 3 and takes the thank-you branch, while 4.0 or
            // 4.5 gives 4 and opens the store page.
            rateNum = ratingBar.rating.toInt()
            if (rateNum > 3) {
                // The market scheme asks a store app to open this app's own listing, identified by
                // its package name.
                val i = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.packageName))
                messageBoxInstance.dismiss()
                startActivity(i)
            } else {
                messageBoxInstance.dismiss()
                Toast.makeText(this, "Thank you for your feedback", Toast.LENGTH_LONG).show()
            }
        }

    }
}
