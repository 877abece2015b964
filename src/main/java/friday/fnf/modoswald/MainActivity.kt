/*
 * Runs the game's main menu: on creation it sets the notification app id, starts a bouncing logo
 * and the menu track, wires the sound, play, share and rate buttons, and then picks one of three
 * ad layouts. The ad layout depends on values in the INFOS_FNF preferences that SplashActivity
 * writes through the same save/read pair, so the menu shows whatever was stored when this activity
 * was created. The check field holds the shared sound state, and onCreate, the sound button,
 * onResume and the play button all read or flip it.
 */
package friday.fnf.modoswald

import android.animation.Animator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.onesignal.OneSignal

class MainActivity : AppCompatActivity() {
    /**
     * Sound state: true means the off icon is shown and false means the on icon is shown; it
     * starts true on each new instance.
     */
    var check : Boolean = true
    lateinit var RatingBar : RatingBar
    var RateNum : Int = 0
    private var doubleBackToExitPressedOnce = false
    /**
     * Assigned only in the banner branch of onCreate; as a lateinit, reading it in the other ad
     * branches would throw.
     */
    lateinit var mAdView : AdView
    private var mp: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        var PlayButt : ImageView = findViewById(R.id.startGame)
        var SoundButt : ImageView = findViewById(R.id.Btn_sound)
        var ShareButt : ImageView = findViewById(R.id.share)
        var RateButt : ImageView = findViewById(R.id.rate)
        val ImageADView: ImageView = findViewById(R.id.ReactionTimeTest)

        //OneSignal Notif
        // Verbose logging
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)

        // OneSignal Initialization
        OneSignal.initWithContext(this)
        // An id stored by SplashActivity takes priority; until one has been saved, the string
        // resource is used.
        OneSignal.setAppId(read("OneSignalID",getString(R.string.OneSignalID)).toString())

        // sound in menu
        SoundButt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View){
                // From off (check true) the icon turns on and the music resumes; from on, the icon
                // turns off and the music pauses.
                if(check){
                    SoundButt.setImageResource(R.drawable.btn_sound_on)
                    check = false
                    Mediaplayer.resume()
                }else{
                    SoundButt.setImageResource(R.drawable.btn_sound_off)
                    check = true
                    Mediaplayer.pause()
                    save("soundStatus","true")
                }
            }
        })


        //Animation for logo
        YoYo.with(Techniques.Bounce)
            .duration(700)
            .repeat(10000)
            .playOn(findViewById(R.id.LogoGame))

        PlayButt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View){
                AudioPlay.playAudioOnce(this@MainActivity, R.raw.button)
                YoYo.with(Techniques.RotateOut)
                    .duration(700)
                    .onEnd(object: YoYo.AnimatorCallback {
                        override fun call(animator: Animator) {
                            val intent = Intent(this@MainActivity, WeekActivity::class.java)
                            // Runs only after the rotate-out animation ends, and stores TRUE when
                            // sound is on (check false) and FALSE otherwise, right before
                            // WeekActivity opens.
                            if(!check){
                                save("soundStatus","TRUE")
                            }else{
                                save("soundStatus","FALSE")
                            }
                            startActivity(intent)
                        }
                    })
                    .playOn(PlayButt)

            }
        })








        //Menu sound
        Mediaplayer.pause()
        // On a freshly created instance check is still true here, so this branch sets the on icon,
        // clears check and starts the menu track.
        if(check){
            SoundButt.setImageResource(R.drawable.btn_sound_on)
            check = false
            Mediaplayer.play(this, R.raw.menu)
        }else{
            SoundButt.setImageResource(R.drawable.btn_sound_off)
            check = true
            Mediaplayer.resume()
        }

        //Share button
        ShareButt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View){
                clickShare(ShareButt)
            }
        })

        //Rate button
        RateButt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View){
                rate()
            }
        })


        //IMAGEAD
        if (read("ImageAD","null") != "null" && (read("ShowImageAD","false") == "true")){
            // Image ad case, which needs a stored ImageAD other than the default null and a
            // ShowImageAD of exactly true: the banner container is hidden, the image loads with
            // rounded corners, and a click opens urlOfArticle.
            findViewById<RelativeLayout>(R.id.adViewAll).visibility = View.GONE // to hide
            Glide.with(this)
                .load(read("ImageAD","null"))
                .placeholder(R.drawable.loading)
                .transform(CenterInside(), RoundedCorners(24))
                .into(ImageADView);

            ImageADView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View){
                    val i = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(read("urlOfArticle","null"))
                    )
                    startActivity(i)
                }
            })
        }else{
            // The banner case needs ShowImageAD exactly false and ADbannerShow true; any other
            // mix, such as ShowImageAD true with no stored ImageAD, hides both views.
            // SplashActivity writes ADbannerShow false before its fetch, so if the menu opens
            // before the response arrives, this branch is skipped.
            if(read("ShowImageAD","false") == "false" && (read("ADbannerShow","true") == "true")){
                ImageADView.visibility = View.GONE // to hide

                // ADBanner
                MobileAds.initialize(this, object : OnInitializationCompleteListener {
                    override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
                })
                mAdView = AdView(this)
                // Uses the unit id fetched by SplashActivity, or the string resource if none is
                // stored; the view is built in code and added to the adViewBanner frame before
                // loading.
                mAdView.adUnitId = read("ADbanner",getString(R.string.ADbanner))
                mAdView.adSize = AdSize.LARGE_BANNER
                // Get the Ad View from the Layout
                val layout = findViewById<FrameLayout>(R.id.adViewBanner)
                // Add the AdView to the layout
                layout.addView(mAdView)
                // Build the ad request
                val adRequest = AdRequest.Builder().build()
                mAdView.loadAd(adRequest)
            }else{
                ImageADView.visibility = View.GONE // to hide
                findViewById<RelativeLayout>(R.id.adViewAll).visibility = View.GONE // to hide
            }


        }




    }

    override fun onBackPressed() {
        // A second press within the 1000 ms window exits, and finishAffinity also closes the
        // activities below this one in the task; the first press only arms the flag and shows a
        // toast.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            finishAffinity()
            return
        }

        doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()

        // Clears the flag after one second, so a later single press starts over.
        Handler(Looper.getMainLooper()).postDelayed( {
            doubleBackToExitPressedOnce = false
        }, 1000)
    }

    override fun onPause(){
        // Music pauses whenever the menu leaves the foreground, including on the way to
        // WeekActivity; onResume restarts it only if check says sound was on.
        Mediaplayer.pause()
        super.onPause()
    }

    /**
     * On return the music plays again if the icon still shows it on (check false).
     */
    override fun onResume(){
        super.onResume()
        if(!check){
            Mediaplayer.resume()
        }
    }

    fun clickShare(view: View) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            // The message is the ShareMsg resource followed by the store page address built from
            // the package name.
            putExtra(Intent.EXTRA_TEXT, getString(R.string.ShareMsg) + " : https://play.google.com/store/apps/details?id=" + this@MainActivity.packageName)
            type = "text/plain"
        }
        val shareIntent = Intent.createChooser(sendIntent, "Send to your friend")
        startActivity(shareIntent)
    }

    /**
     * Writes to the INFOS_FNF file that SplashActivity also writes. apply updates the in-memory
     * values at once and writes to disk in the background, so a read right afterwards sees the new
     * value.
     */
    fun save(valueKey: String?, value: String?) {
        val sharedPref: SharedPreferences = this.getSharedPreferences("INFOS_FNF", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putString(valueKey, value)
        editor.apply()
    }

    /**
     * Returns the stored string, or valueDefault when the key is absent.
     */
    fun read(valueKey: String?, valueDefault: String?): String? {
        val sharedPref: SharedPreferences = this@MainActivity.getSharedPreferences("INFOS_FNF", Context.MODE_PRIVATE)
        return sharedPref.getString(valueKey, valueDefault)
    }

    fun rate(){
        read("Rating","NON")
        // Records that the rating dialog has been opened.
        save("RatingSave","OUI");
        var messageBoxView = LayoutInflater.from(this).inflate(R.layout.cutom_dialog, null)
        val messageBoxBuilder = AlertDialog.Builder(this).setView(messageBoxView)
        var BoxContent = messageBoxView.findViewById<TextView>(R.id.message_box_content)
        BoxContent.setText("We hope that you are enjoying our game.")
        val messageBoxInstance = messageBoxBuilder.show()
        messageBoxView.findViewById<ImageView>(R.id.closeBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View){
                messageBoxInstance.dismiss()
            }
        })
        val button = messageBoxView.findViewById<Button>(R.id.submitbtn)
        button.setOnClickListener {
            RatingBar = messageBoxView.findViewById(R.id.Rateing)
            // The star value is truncated, so 3.5 becomes 3 and only shows the thank-you toast,
            // while 4 or more opens the store listing through the market scheme.
            RateNum = RatingBar.rating.toInt()
            if (RateNum > 3) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this@MainActivity.packageName)
                )
                messageBoxInstance.dismiss()
                startActivity(intent)
            } else {
                messageBoxInstance.dismiss()
                Toast.makeText(this@MainActivity, "Thank you for your feedback", Toast.LENGTH_LONG).show()
            }
        }
    }
}
