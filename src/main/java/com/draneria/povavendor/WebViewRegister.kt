/*
 * Opens a fixed vendor registration URL inside an in-app WebView with JavaScript enabled. The
 * inner MyBrowser client keeps every link tap inside the same WebView and hides the progress bar
 * when a page finishes loading.
 */
package com.draneria.povavendor

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.draneria.povavendor.Common.Appconstands

class WebViewRegister  : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_register)

        val blogURL: String="https://shop-portal.example/vendor/"

// create the web view
        val browser: WebView = findViewById(R.id.browser)
        // Without this client, tapped links would be handed to an external browser app instead of
        // loading here.
        browser.webViewClient = MyBrowser()
        browser.settings.loadsImagesAutomatically = true
        browser.settings.javaScriptEnabled = true
        browser.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        browser.settings.setSupportZoom(false)
        // Together with loadWithOverviewMode, a wide viewport makes the page start zoomed out to
        // fit the screen width.
        browser.settings.useWideViewPort = true
        browser.settings.loadWithOverviewMode = true
        browser.clearView()
        browser.isHorizontalScrollBarEnabled = false
        browser.getSettings().setEnableSmoothTransition(true)
        browser.isVerticalScrollBarEnabled = false;
        // load the page
        browser.loadUrl(blogURL)
    }

    private inner class MyBrowser : WebViewClient() {

        /**
         * Loading the URL into the same view and returning true tells the WebView the navigation
         * was handled here.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The bar is only ever hidden here, so it stays gone for later navigations within the
            // same activity.
            val progressBar: ProgressBar = findViewById(R.id.progressBar)
            progressBar.visibility = View.GONE
            // Logs the WebView's current URL through Appconstands.forprint after each page load.
            Appconstands.forprint("browser!!.url : " + findViewById<WebView>(R.id.browser)!!.url)
            if (findViewById<WebView>(R.id.browser)!!.url.toString().contains("video")||(findViewById<WebView>(R.id.browser)!!.url.toString().contains("timetable"))) {
            }
        }


    }
}
