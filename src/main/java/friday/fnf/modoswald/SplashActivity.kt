/*
 * Shows a splash screen and opens MainActivity after 4000 ms, while it fetches a remote JSON
 * config and stores its fields in the INFOS_FNF preferences that MainActivity reads. The delay and
 * the request run independently, so the menu may open before or after the config is saved. Before
 * any of this, the process is crashed unless the package name matches the one joined from the four
 * string fields.
 */
package friday.fnf.modoswald

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONArray
import org.json.JSONException

class SplashActivity : AppCompatActivity() {
    lateinit var handler : Handler
    private var mp: MediaPlayer? = null
    val v1 = "frida"
    val v2 = "y.fn"
    val v3 = "f.modosw"
    val v4 = "ald"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // v1 to v4 are joined in order, and compareTo returns 0 only on an exact match.
        if (this.packageName.compareTo(v1 + v2 + v3 + v4) != 0) {
            // Deliberately crash when running under a different package name
            val missing: String? = null
            // Using !! on a null value throws NullPointerException, which ends the activity before
            // any layout is set.
            missing!!.toByteArray(Charsets.UTF_8)
        }
        
        
        setContentView(R.layout.activity_splash)
        handler = Handler()
        // The posted task starts MainActivity once, after four seconds; nothing here finishes this
        // activity, so it stays below the menu.
        handler.postDelayed(object :Runnable {
            override fun run() {
                var intent = Intent(this@SplashActivity, MainActivity :: class.java)
                startActivity(intent)
            }
        }, 4000)

        //Checking and getting Config
        save("ADbIntersialShow", "false")
        // These flags are reset before the request, so a failed or late fetch leaves both ad flags
        // false, and MainActivity then hides both the image ad and the banner.
        save("ADbannerShow", "false")
        save("ShowImageAD", "false")
        val queue = Volley.newRequestQueue(this)
        val url = getString(R.string.urlExported)

        // The response must be a JSON array whose first object has every key below. A body that is
        // not such an array, or a missing key, skips the remaining saves and gets the error toast;
        // earlier saves stay stored.
        val stringRequest = StringRequest(Request.Method.GET, url,
            Response.Listener { response ->

                try {
                    // here we get the response in JSON format
                    val jsonarray = JSONArray(response);
                    //###ImageAD###//
                    save("ImageAD", jsonarray.getJSONObject(0).getString("imageAd"))
                    //###ShowImageAD###//
                    save("ShowImageAD", jsonarray.getJSONObject(0).getString("ShowImageAD"))
                    //###Url of Adarticle###//
                    save("urlOfArticle", jsonarray.getJSONObject(0).getString("urlOfArticle"))
                    //###ADbanner###//
                    save("ADbannerShow", jsonarray.getJSONObject(0).getString("ADbannerShow"))
                    // Each save reads element 0 again, so an empty array throws JSONException on
                    // the first save and nothing from the fetch is stored.
                    save("ADbanner", jsonarray.getJSONObject(0).getString("ADbanner"))
                    //###ADbIntersial###//
                    save("ADbIntersial", jsonarray.getJSONObject(0).getString("ADbIntersial"))
                    save("ADbIntersialShow", jsonarray.getJSONObject(0).getString("ADbIntersialShow"))
                    //###AdmobAppID###//
                    save("AppAdmobId", jsonarray.getJSONObject(0).getString("AppAdmobId"))
                    //###OneSignalAppID###//
                    save("OneSignalID", jsonarray.getJSONObject(0).getString("OneSignalID"))
                } catch (e: JSONException) {
                    Toast.makeText(this@SplashActivity, "Please check you connection and try again : ERRORXD01", Toast.LENGTH_SHORT).show()
                }

            },
            Response.ErrorListener {
                // here we will get error
                Toast.makeText(this@SplashActivity, "Please check you connection and try again : ERRORXD01", Toast.LENGTH_SHORT).show()
            })
        // Volley delivers both listeners on the main thread, so the saves and toasts run there
        // without a thread switch.
        queue.add(stringRequest)
    }

    /**
     * Same file and same logic as MainActivity's save, which is how the fetched config reaches the
     * menu.
     */
    fun save(valueKey: String?, value: String?) {
        val sharedPref: SharedPreferences = this.getSharedPreferences("INFOS_FNF", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putString(valueKey, value)
        editor.apply()
    }

    fun read(valueKey: String?, valueDefault: String?): String? {
        val sharedPref: SharedPreferences = this@SplashActivity.getSharedPreferences("INFOS_FNF", Context.MODE_PRIVATE)
        return sharedPref.getString(valueKey, valueDefault)
    }
}
