/*
 * Shows a full-screen splash layout for two seconds, then sends the user to Dashboard or
 * SigninActivity depending on utils.login(). Before navigating it checks INTERNET and
 * ACCESS_NETWORK_STATE; if either is missing it requests both, and onRequestPermissionsResult
 * resumes the same routing once the user answers. onCreate also registers the app's default
 * notification channel, with a bundled sound and alarm-usage audio attributes. Both the delayed
 * check and the permission callback end in finish(), so the splash is removed from the back stack
 * once a target screen starts.
 */
package com.draneria.povavendor

import android.Manifest
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.Common.Utils

class Splashscreen : AppCompatActivity() {
    val tag = "Welcome"
    val activity = this@Splashscreen
    private var dots: Array<TextView> = arrayOf()

    lateinit var utils: Utils
    lateinit var pDialog: Dialog
    private var layouts: IntArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Must be set before setContentView so the layout is laid out without a title bar or
        // status bar.
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splashscreen)
        // Built here because the delayed block and the permission callback both call utils.login()
        // later.
        utils=Utils(activity)

        // The block runs 2000 ms after onCreate on the main thread, so the splash stays visible
        // for at least two seconds.
        Handler().postDelayed({
            Appconstands.forprint("delay")

            //Checking Permission is Already Enabled or Not.
            if (CheckingPermissionIsEnabledOrNot())
            {
                // finish() after each startActivity stops Back from returning to the splash.
                if (utils.login()) {
                    val intent= Intent(activity, Dashboard::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    val intent= Intent(activity, SigninActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            } else {

                //Calling Method To Enable Permission.
                RequestMultiplePermission()
            }

        }, 2000)


        //Creating Notification channel
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so older devices skip this and use no
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            // The URI combines the package name with the raw resource id, which lets the channel
            // play the bundled sound file.
            val sound =Uri.parse("android.resource://com.draneria.povavendor/${R.raw.notification_sound}")
            // Once a channel with this id exists, later calls do not change its sound or
            // importance; only reinstalling or deleting the channel resets them.
            val chan = NotificationChannel("default_channel_id",
                "Default channel",
                NotificationManager.IMPORTANCE_HIGH)
            chan.setSound(sound, createAudioAttributes())
            chan.enableVibration(true)
            manager.createNotificationChannel(chan)
        }
    }
    /**
     * Returns true only when both permissions report PERMISSION_GRANTED; one denial makes the
     * whole check false.
     */
    fun CheckingPermissionIsEnabledOrNot(): Boolean {
        val FirstPermissionResult = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.INTERNET
        )
        val SecondPermissionResult = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_NETWORK_STATE
        )
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED && SecondPermissionResult == PackageManager.PERMISSION_GRANTED
    }
    /**
     * The request code passed here is the one onRequestPermissionsResult matches, so the two must
     * use the same constant.
     */
    fun RequestMultiplePermission() {

        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(this@Splashscreen, arrayOf<String>(
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE), Appconstands.requestPermissionCode)
    }
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            // An empty grantResults array, as when the request is cancelled, falls through and
            // leaves the user on the splash.
            Appconstands.requestPermissionCode -> if (grantResults.size > 0) {
                // Indexes follow the order of the array passed in RequestMultiplePermission: 0 is
                // INTERNET, 1 is ACCESS_NETWORK_STATE.
                val InternetPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val NetworkStatePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED
                if (InternetPermission && NetworkStatePermission) {
                    // Navigation from here also requires ACCESS_COARSE_LOCATION to be granted
                    // already; otherwise the activity stays on the splash.
                    if (ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (utils.login()) {
                            val intent= Intent(activity, Dashboard::class.java)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent= Intent(activity, SigninActivity::class.java)
                            startActivity(intent)
                            finish()
                        }

                    }
                } else {
                    // If either permission is denied, the same request is shown again.
                    RequestMultiplePermission()
                }
            }
        }
    }
    /**
     * Returns null below API 21; because it is only called inside the API 26 branch, the channel
     * always receives non-null attributes.
     */
    fun createAudioAttributes(): AudioAttributes? {
        var audioAttributes: AudioAttributes? = null
        if (Build.VERSION.SDK_INT >= 21) {
            audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
        }
        return audioAttributes
    }

}
