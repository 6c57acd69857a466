/*
 * Holds the app-wide constants and small helpers the screens call: the server address and its
 * image path, the rupee prefix, logging, the network check, the loading dialog and the status bar
 * colour.
 */
package com.draneria.povavendor.Common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

object Appconstands {
    const val requestPermissionCode = 7
    const val rupees = "₹ "

    /**
     * The shop's server. The system property "povavendor.server" points a run at another one (the
     * stub in stubs/ on this machine); the phone keeps the default.
     */
    val domain: String = System.getProperty("povavendor.server") ?: "https://shop-api.example/"
    /**
     * Built once from domain, so a server picked by the property also serves the images; the
     * default address ends in a slash, so "images/" joins onto it directly.
     */
    val imageDomain = domain + "images/"

    fun forprint(value: Any) {
        println(value)
    }

    fun forlog(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun net_status(context: Context): Boolean {
        return Utils(context).isConnectingToInternet()
    }

    /**
     * Makes dialog a plain spinning loader that can't be cancelled; the caller shows it.
     */
    fun loading_show(activity: Activity, dialog: Dialog): Dialog {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(activity))
        dialog.setCancelable(false)
        return dialog
    }

    fun changeStatusBarColor(activity: Activity, color: Int) {
        // The colour takes effect only while the window draws the system bar backgrounds, so this
        // flag is set first.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = ContextCompat.getColor(activity, color)
    }
}
