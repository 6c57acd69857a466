/*
 * Takes the vendor's mobile number and hands it to OtpActivity for a sign-in code, or opens the
 * registration web view.
 */
package com.draneria.povavendor

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_signin.*

class SigninActivity : AppCompatActivity() {
    val activity = this@SigninActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)

        // The code is sent to this number by OtpActivity; an empty field only gets marked.
        signin.setOnClickListener {
            // The number is trimmed before the check and again when sent, so a field holding only
            // spaces counts as empty and never reaches the extra.
            if (mobile.text.toString().trim().isNotEmpty()) {
                val intent = Intent(activity, OtpActivity::class.java)
                // The extras are looked up by key, so "type" and "mobile" must match the keys
                // OtpActivity reads.
                intent.putExtra("type", "signin")
                intent.putExtra("mobile", mobile.text.toString().trim())
                startActivity(intent)
            } else {
                mobile.error = "Enter Mobile Number"
            }
        }

        register.setOnClickListener {
            startActivity(Intent(activity, WebViewRegister::class.java))
        }
    }
}
