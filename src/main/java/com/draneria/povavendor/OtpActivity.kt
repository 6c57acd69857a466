/*
 * Runs phone-number sign-in for a vendor. On creation it asks Firebase Phone Auth to send a code
 * to the number passed in the intent, then signs in with a credential that is either
 * auto-completed or built from the typed code. Once Firebase sign-in succeeds, CheckSigninOtp
 * sends the mobile number and entered code to the server through ApproveUtils, stores the returned
 * vendor fields through Utils, marks the vendor as logged in and opens Dashboard. mVerificationId
 * links onCodeSent to submitCode. pDialog is replaced by a new loader at each step, so every
 * dismiss acts on the latest loader.
 */
package com.draneria.povavendor

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.Common.DBController
import com.draneria.povavendor.Common.Utils
import com.draneria.povavendor.retrofit.ApproveUtils
import com.draneria.povavendor.retrofit.Resp
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

import kotlinx.android.synthetic.main.activity_otp.*

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpActivity : AppCompatActivity() {
    val tag = "Otp"
    val activity = this
    lateinit var pDialog : Dialog
    lateinit var db: DBController
    lateinit var utils: Utils
    var type = ""
    /**
     * Stays empty until onCodeSent stores the id Firebase returns; submitCode refuses to build a
     * credential while it is empty.
     */
    var mVerificationId = ""
    var firebaseAuth: FirebaseAuth? = null
    var changedCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_otp)

        utils = Utils(activity)
        pDialog = Dialog(activity)
        db = DBController(activity)
        firebaseAuth = FirebaseAuth.getInstance()

        // The intent must carry both "type" and "mobile" extras; the !! operators throw if either
        // is missing.
        type= intent.extras!!.getString("type")!!
        val mob= intent.extras!!.getString("mobile")!!

        // The number is trimmed here because sendVerificationCode prepends the country code
        // directly to it.
        sendVerificationCode(mob.trim())

        back.setOnClickListener {
            finish()
        }

        // Blank or whitespace-only input only sets a field error and never reaches Firebase.
        submit.setOnClickListener {
            if (enotp.text.toString().trim().isNotEmpty()){
                submitCode(enotp.text.toString().trim())
            }else{
                enotp.error="Enter Otp"
            }
        }
    }

    /**
     * Confirms the login with the server after Firebase has already accepted the code. The loader
     * opened here is dismissed in every branch of both callbacks.
     */
    fun CheckSigninOtp(mob: String, otp: String, eotp: String) {
        pDialog=Dialog(activity)
        Appconstands.loading_show(activity,pDialog).show()
        val jsonObject = JSONObject()
        jsonObject.put("api","1")
        jsonObject.put("mobile",mob)
        jsonObject.put("res_otp","***")
        jsonObject.put("enter_otp","***")
        jsonObject.put("type","")
        Appconstands.forprint("otp : "+jsonObject)

        // The server receives api "1", the mobile number, the otp and eotp values and an empty
        // type; signInWithPhoneAuthCredential passes the same typed code for both otp and eotp.
        ApproveUtils.get.Otp("1",mob,otp,eotp,"")
            .enqueue(object : Callback<Resp> {

                override fun onResponse(call: Call<Resp>, response: Response<Resp>) {
                    Appconstands.forlog("$tag responce", response.toString())

                    if (response.isSuccessful) {
                        val list = response.body()!!
                        Appconstands.forprint(list)
                        if (list.status == "Success") {

                            // A "Success" status is taken to carry at least one vendor entry, and
                            // only the first one is read.
                            val vendors = list.response!!
                            // Each field falls back to "" when null or empty, so setVendor always
                            // receives non-null strings.
                            val Id=if (vendors[0].id.isNullOrEmpty()){""}else{vendors[0].id.toString()}
                            val Shop_Name=if (vendors[0].shop_name.isNullOrEmpty()){""}else{vendors[0].shop_name.toString()}
                            val Owner=if (vendors[0].owner.isNullOrEmpty()){""}else{vendors[0].owner.toString()}
                            val Email=if (vendors[0].email.isNullOrEmpty()){""}else{vendors[0].email.toString()}
                            val Mobile=if (vendors[0].mobile.isNullOrEmpty()){""}else{vendors[0].mobile.toString()}
                            val Type=if (vendors[0].type.isNullOrEmpty()){""}else{vendors[0].type.toString()}
                            // display falls back to "0" so toInt below has digits to parse; for
                            // example, a null display becomes 0. Any non-empty value must be
                            // numeric text.
                            val display=if (vendors[0].display.isNullOrEmpty()){"0"}else{vendors[0].display.toString()}

                            utils.setVendor(Id,Shop_Name,Owner,Mobile,Email,Type,display.toInt())
                            Appconstands.forprint("userid : "+Id)
                            utils.setLogin(true)
                            Toast.makeText(activity, list.message, Toast.LENGTH_LONG).show()
                            startActivity(Intent(activity,Dashboard::class.java))
                            finish()
                        } else {

                            Toast.makeText(activity, list.message, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(activity, response.toString(), Toast.LENGTH_LONG).show()
                    }

                    pDialog.dismiss()
                }

                override fun onFailure(call: Call<Resp>, t: Throwable) {

                    Appconstands.forlog("$tag Fail response", t.toString())
                    // Any throwable whose text contains "time", such as a timeout exception, is
                    // reported as a poor connection; everything else shows the raw error text.
                    if (t.toString().contains("time"))
                        Toast.makeText(activity, "Poor network connection", Toast.LENGTH_LONG).show()
                    else
                        Toast.makeText(activity, t.toString(), Toast.LENGTH_LONG).show()

                    pDialog.dismiss()
                }
            })
    }



    private fun sendVerificationCode(mobile: String) {
        pDialog=Dialog(activity)
        Appconstands.loading_show(activity,pDialog).show()
        // The number is sent with a "+91" prefix and a 60-second timeout, and results are
        // delivered to mCallbacks tied to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            "+91$mobile",
            60,
            TimeUnit.SECONDS,
            activity,
            mCallbacks
        )
    }

    private fun verifyVerificationCode(otp: String) {
        val credential: PhoneAuthCredential =
            PhoneAuthProvider.getCredential(mVerificationId, otp)
        //signing the user
        signInWithPhoneAuthCredential(credential)
    }

    /**
     * This property initializer runs when the activity is constructed, before onCreate, so
     * mCallbacks is ready when sendVerificationCode uses it.
     */
    private val mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
                val code = phoneAuthCredential.smsCode

                if (code != null) {
                    Appconstands.forprint("otp : received")
                    // The auto-read code is written into the input field first because
                    // signInWithPhoneAuthCredential later reads that field for CheckSigninOtp.
                    enotp.setText(code)
                    verifyVerificationCode(code)
                } else {
                    // Instant verification: no code and maybe no onCodeSent, so the sending loader
                    // may still show.
                    if(pDialog.isShowing)pDialog.dismiss()
                    signInWithPhoneAuthCredential(phoneAuthCredential)
                }
            }

            // Failure only closes the loader, so the user stays on this screen and can leave with
            // back.
            override fun onVerificationFailed(e: FirebaseException) {
                Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                if(pDialog.isShowing)pDialog.dismiss()
            }

            // s is the verification id that submitCode and verifyVerificationCode pair with the
            // typed or read code.
            override fun onCodeSent(s: String, forceResendingToken: PhoneAuthProvider.ForceResendingToken) {
                super.onCodeSent(s, forceResendingToken)
                mVerificationId = s
                Toast.makeText(activity, "OTP has been sent", Toast.LENGTH_LONG).show()
                if(pDialog.isShowing)pDialog.dismiss()
            }



        }

    private fun submitCode(code: String) {
        if (mVerificationId.isNotEmpty()) {
            val credential = PhoneAuthProvider.getCredential(mVerificationId, code)
            signInWithPhoneAuthCredential(credential)
        } else {
            // Only dismisses a loader left open, for example the sending loader when no code has
            // arrived yet.
            if (pDialog.isShowing) {
                pDialog.dismiss()
            }
            Toast.makeText(activity, "Please try again later!", Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * Opens a fresh loader and signs in with Firebase. The completion listener is registered with
     * this activity, so it is tied to the activity's lifecycle.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        pDialog=Dialog(activity)
        Appconstands.loading_show(activity,pDialog).show()
        firebaseAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(this) { task->
                try {
                    if (task.isSuccessful) {
                        if (pDialog.isShowing)
                            pDialog.dismiss()
                        //verification successful, confirm the sign-in with the server
                        val mob=intent.extras!!.getString("mobile")!!
                        CheckSigninOtp(mob, enotp.text.toString().trim(), enotp.text.toString().trim())
                    } else {
                        if (pDialog.isShowing)
                            pDialog.dismiss()
                        Toast.makeText(activity, task.exception?.message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    // If anything in the success or failure handling throws, the Firebase session
                    // is signed out so no half-finished login remains.
                    FirebaseAuth.getInstance().signOut()
                    e.printStackTrace()

                    if (pDialog.isShowing)
                        pDialog.dismiss()
                }
            }
    }
}
