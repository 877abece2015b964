/*
 * Runs one week's play screen. It picks music and background from the weekId extra, lets the four
 * arrow images swap the character's animation and play a sound while held, and opens
 * FinishActivity 150 seconds after creation, but fires only while the screen is in the foreground.
 * Sound state lives in the check field, where false means music is on. That state is written back
 * to the "soundStatus" preference before the menu or the finish screen is started, so the next
 * screen can restore it. The arrow-sound switch lives only in preferences and is read again on
 * each touch.
 */
package friday.fnf.modoswald

import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.easyandroidanimations.library.ScaleInAnimation

class GameActivity : AppCompatActivity() {

    /**
     * Star count from the last submitted rating, cut down to a whole number by the submit handler
     * in rate.
     */
    var RateNum = 0
    lateinit var RatingBar: RatingBar
    /**
     * Inverted sound flag: false means music is on and true means off. onCreate, the sound button,
     * the menu, the finish timer and onResume all depend on this meaning.
     */
    var check = false
    lateinit var handler: Handler
    // The finish timer and the uptime it is due at. onPause takes it off the handler and onResume
    // posts it again, so it never opens the finish screen while the game is in the background.
    lateinit var finishTimer: Runnable
    /**
     * An absolute SystemClock.uptimeMillis time, set once in onCreate and never recomputed, so
     * time spent paused while the device is awake still counts toward the 150 seconds.
     */
    var finishAt = 0L
    private var mp: MediaPlayer? = null //The object from the MediaPlayer class

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)

        val btnMenu = findViewById<ImageView>(R.id.btnMenu)
        val arrowDown = findViewById<ImageView>(R.id.arrowdown)
        val arrowLeft = findViewById<ImageView>(R.id.arrowleft)
        val arrowRight = findViewById<ImageView>(R.id.arrowright)
        val arrowUp = findViewById<ImageView>(R.id.arrowup)
        val character = findViewById<ImageView>(R.id.character)
        val btnSound = findViewById<ImageView>(R.id.Btn_sound)
        val btnRate = findViewById<ImageView>(R.id.btnShare)

        val btnArrowSound = findViewById<ImageView>(R.id.btn_arrow_sound)

        val scene = findViewById<ConstraintLayout>(R.id.scene)
        // The field holds the handler that receives the delayed animations and the finish timer,
        // so the menu listener and onBackPressed can clear them.
        handler = Handler()
        // Only the exact string "TRUE" turns music on. A missing key falls back to "false", so a
        // first launch starts muted.
        check = read("soundStatus", "false") == "TRUE"
        // A missing extra defaults to week 1, which keeps the layout's own background and plays
        // the week1 track.
        val weekId = intent.getIntExtra("weekId", 1)

        // Each branch leaves check opposite to the sound state. For example, a stored "TRUE" plays
        // the track and sets check to false.
        if (check){
            when(weekId){
                2 ->{
                    Mediaplayer.play(this, R.raw.week2)
                    scene.background = ContextCompat.getDrawable(this, R.drawable.week2_scene)
                }
                3 ->{
                    Mediaplayer.play(this, R.raw.week3)
                    scene.background = ContextCompat.getDrawable(this, R.drawable.week3_scene)
                }
                else -> Mediaplayer.play(this, R.raw.week1)
            }
            btnSound.setImageResource(R.drawable.btn_sound_on)
            check = false
        }else{
            Mediaplayer.pause()
            btnSound.setImageResource(R.drawable.btn_sound_off)
            check = true
            // There is no else branch, so week 1 and unknown ids keep the background from the
            // layout.
            when(weekId){
                2 ->{
                    scene.background = ContextCompat.getDrawable(this, R.drawable.week2_scene)
                }
                3 ->{
                    scene.background = ContextCompat.getDrawable(this, R.drawable.week3_scene)
                }
            }
        }

        // Stored as lowercase "true" or "false", unlike soundStatus. A missing key counts as on.
        if (read("btn_arrow_sound", "true") =="true"){
            btnArrowSound.setImageResource(R.drawable.btn_arrow_on)
        }else{
            btnArrowSound.setImageResource(R.drawable.btn_arrow_off)
        }

        // Flips the stored value and the icon together. The arrow touch listeners reread this key
        // on every press, so the change applies at once.
        btnArrowSound.setOnClickListener{
            AudioPlay.playAudioOnce(this, R.raw.button)
            if (read("btn_arrow_sound", "true") =="true"){
                save("btn_arrow_sound", "false")
                btnArrowSound.setImageResource(R.drawable.btn_arrow_off)
            }else{
                save("btn_arrow_sound", "true")
                btnArrowSound.setImageResource(R.drawable.btn_arrow_on)
            }
        }

        Glide.with(this).load(R.raw.idle).into(character)

        // The four arrows scale in one after another, starting at 0, 200, 400 and 600 ms, and each
        // animation takes 300 ms.
        ScaleInAnimation(arrowLeft).setDuration(300).animate()
        handler.postDelayed({
            ScaleInAnimation(arrowDown).setDuration(300).animate()
        }, 200)
        handler.postDelayed({
            ScaleInAnimation(arrowUp).setDuration(300).animate()
        }, 400)
        handler.postDelayed({
            ScaleInAnimation(arrowRight).setDuration(300).animate()
        }, 600)

        // Toggles from check rather than from preferences. The new state is stored only when
        // leaving through the menu or the finish timer.
        btnSound.setOnClickListener {
            if  (check) {
                btnSound.setImageResource(R.drawable.btn_sound_on)
                check = false
                when(weekId){
                    2 ->{
                        Mediaplayer.play(this, R.raw.week2)
                    }
                    3 ->{
                        Mediaplayer.play(this, R.raw.week3)
                    }
                    else -> Mediaplayer.play(this, R.raw.week1)
                }
            } else {
                btnSound.setImageResource(R.drawable.btn_sound_off)
                check = true
                Mediaplayer.pause()
            }
        }

        btnMenu.setOnClickListener {
            // Drops pending arrow animations and the finish timer, so neither runs after leaving
            // for the week list.
            handler.removeCallbacksAndMessages(null)
            AudioPlay.playAudioOnce(this, R.raw.backsound)

            // The week list starts only when the 400 ms rotate-out ends, and the sound state is
            // saved at that moment.
            YoYo.with(Techniques.RotateOutUpLeft)
                .duration(400)
                .onEnd {
                    val intent = Intent(this, WeekActivity::class.java)
                    if(!check) {
                        save("soundStatus", "TRUE")
                    }else {
                        save("soundStatus", "FALSE")
                    }
                    startActivity(intent)
                }
                .playOn(btnMenu)
        }

        //Go to the finish screen after 150 seconds
        finishTimer = Runnable {
            val intent = Intent(this, FinishActivity::class.java)
            // Saved as the menu button does, so the finish screen gets the current sound state.
            if(!check) {
                save("soundStatus", "TRUE")
            }else {
                save("soundStatus", "FALSE")
            }
            // Passes weekId on so the finish screen knows which week was played.
            intent.putExtra("weekId", weekId)
            startActivity(intent)
        }
        // Only the due time is set here. The timer is first posted by onResume, which runs after
        // onCreate.
        finishAt = SystemClock.uptimeMillis() + 150000

        //Flashing the touch buttons
        arrowLeft.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // A press swaps in the left pose and, if arrow sounds are on, plays its sound. A
                // release restores the idle animation. Only ACTION_DOWN and ACTION_UP change
                // anything.
                Glide.with(this@GameActivity).load(R.raw.pose_left).into(character)
                if (read("btn_arrow_sound", "true") =="true") {
                    AudioPlay.playAudioOnce(this@GameActivity, R.raw.sound_left)
                }
                arrowLeft.isPressed = true
            } else if (event.action == MotionEvent.ACTION_UP) {
                Glide.with(this@GameActivity).load(R.raw.idle).into(character)
                arrowLeft.isPressed = false
            }
            // Returning true consumes the gesture, which is what lets this view receive the later
            // ACTION_UP.
            true
        })

        // Same press and release pattern as the left arrow, with the up pose and sound. The right
        // and down arrows below follow it too.
        arrowUp.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                Glide.with(this@GameActivity).load(R.raw.pose_up).into(character)
                if (read("btn_arrow_sound", "true") =="true") {
                    AudioPlay.playAudioOnce(this@GameActivity, R.raw.sound_up)
                }
                arrowUp.isPressed = true
            } else if (event.action == MotionEvent.ACTION_UP) {
                Glide.with(this@GameActivity).load(R.raw.idle).into(character)
                arrowUp.isPressed = false
            }
            true
        })

        arrowRight.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                Glide.with(this@GameActivity).load(R.raw.pose_right).into(character)
                if (read("btn_arrow_sound", "true") =="true") {
                    AudioPlay.playAudioOnce(this@GameActivity, R.raw.sound_right)
                }
                arrowRight.isPressed = true
            } else if (event.action == MotionEvent.ACTION_UP) {
                Glide.with(this@GameActivity).load(R.raw.idle).into(character)
                arrowRight.isPressed = false
            }
            true
        })

        arrowDown.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                Glide.with(this@GameActivity).load(R.raw.pose_down).into(character)
                if (read("btn_arrow_sound", "true") =="true") {
                    AudioPlay.playAudioOnce(this@GameActivity, R.raw.sound_down)
                }
                arrowDown.isPressed = true
            } else if (event.action == MotionEvent.ACTION_UP) {
                Glide.with(this@GameActivity).load(R.raw.idle).into(character)
                arrowDown.isPressed = false
            }
            true
        })

        //Show the rating dialog from the share button
        btnRate.setOnClickListener{ rate() }
    }

    /**
     * Shows the custom rating dialog. The submit button sends ratings above 3 stars to this
     * package's store page and thanks lower ratings with a toast.
     */
    fun rate() {
        read("Rating", "NON")
        // Records in preferences that the rating dialog was opened, on every call.
        save("RatingSave", "OUI")
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.cutom_dialog, null)
        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)

        mDialogView.findViewById<TextView>(R.id.message_box_content).setText("We hope that you are enjoying our game.")
        //show dialog
        val mAlertDialog = mBuilder.show()
        //close button click of custom layout
        val closeBtn = mDialogView.findViewById<ImageView>(R.id.closeBtn)
        closeBtn.setOnClickListener {
            //dismiss dialog
            mAlertDialog.dismiss()

        }
        val submitbtn = mDialogView.findViewById<Button>(R.id.submitbtn)
        submitbtn.setOnClickListener {
            // The bar is looked up at submit time, so its rating is the star count chosen just
            // before pressing.
            RatingBar = mDialogView.findViewById<RatingBar>(R.id.Rateing)
            // rating is a Float and toInt truncates. For example, 3.5 stars gives 3 and takes the
            // toast branch, while 4.0 opens the store.
            RateNum = RatingBar.rating.toInt()

            if (RateNum > 3) {
                // The market: scheme is handled by an installed store app, and the link is built
                // from this app's own packageName.
                val uri = Uri.parse("market://details?id=" + packageName)
                val gotoMarket = Intent(Intent.ACTION_VIEW, uri)
                mAlertDialog.dismiss()

                startActivity(gotoMarket)
            } else {
                mAlertDialog.dismiss()
                Toast.makeText(this, "Thank you for your feedback", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onBackPressed() {
        // Clears pending animations and the finish timer, then opens the week list without calling
        // super, so back never simply closes this screen.
        handler.removeCallbacksAndMessages(null)

        val intent = Intent(this, WeekActivity::class.java)
        startActivity(intent)
    }

    override fun onPause() {
        // Only the finish timer is taken off the handler. Short arrow animations still pending may
        // run.
        handler.removeCallbacks(finishTimer)
        // Music stops whenever the screen leaves the foreground. onResume restarts it if the icon
        // still shows it on.
        Mediaplayer.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reposts at the original due time. If that time has already passed, the handler runs the
        // timer as soon as it can.
        handler.postAtTime(finishTimer, finishAt)
        // Music resumes only while check is false, which matches the sound icon showing on.
        if (!check) Mediaplayer.resume()
    }

    //Sauvegarder
    fun save(valueKey: String, value: String?){
        // save and read must use the same file name or the values will not be found.
        val sh = getSharedPreferences("INFOS_FNF", MODE_PRIVATE)
        val editor = sh.edit()
        editor.putString(valueKey, value)
        // apply writes to disk in the background, but a later read in this process already sees
        // the new value.
        editor.apply()
    }

    //Lire
    fun read(valueKey: String, valueDefault: String?): String? {
        val sh = getSharedPreferences("INFOS_FNF", MODE_PRIVATE)
        // Returns valueDefault when the key is absent. Callers compare the result with exact
        // strings, so case matters.
        return sh.getString(valueKey, valueDefault)
    }
}
