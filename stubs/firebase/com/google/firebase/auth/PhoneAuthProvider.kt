// Stand-in for Firebase phone sign-in (firebase-auth is not served here): only what the app calls.
// No SMS leaves this machine: the code is written to the log under the tag "SMS".
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.firebase.FirebaseException

import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, forceResendingToken: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    /**
     * Sends a new random 6-digit code to phoneNumber: logs it as the SMS, calls onCodeSent, and a
     * few seconds later onVerificationCompleted with that code, as a phone that reads the SMS does.
     * A number that is not + and 8 to 15 digits gets onVerificationFailed instead.
     */
    fun verifyPhoneNumber(
        phoneNumber: String,
        timeout: Long,
        unit: TimeUnit,
        activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks
    ) {
        val main = Handler(Looper.getMainLooper())
        if (!phoneNumber.matches(Regex("\\+[1-9][0-9]{7,14}"))) {
            main.post { callbacks.onVerificationFailed(FirebaseException("The phone number $phoneNumber is not valid")) }
            return
        }
        val verificationId = UUID.randomUUID().toString()
        val code = String.format("%06d", random.nextInt(1000000))
        sent[verificationId] = Pair(phoneNumber, code)
        Log.i("SMS", "To $phoneNumber: $code is your verification code")
        main.post { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
        /**
         * Here timeout, unit and activity are ignored and completion always follows after 3000 ms,
         * unlike Firebase, where timeout bounds the wait for auto-retrieval, which can end in
         * onCodeAutoRetrievalTimeOut, a callback these callbacks lack.
         */
        main.postDelayed({ callbacks.onVerificationCompleted(PhoneAuthCredential(verificationId, code)) }, 3000)
    }

    companion object {
        /** verification id to the number and the code sent to it */
        internal val sent = HashMap<String, Pair<String, String>>()
        private val random = SecureRandom()

        @JvmStatic
        fun getInstance(): PhoneAuthProvider = PhoneAuthProvider()

        @JvmStatic
        fun getCredential(verificationId: String, code: String): PhoneAuthCredential {
            require(verificationId.isNotEmpty() && code.isNotEmpty()) { "verificationId and code must not be empty" }
            return PhoneAuthCredential(verificationId, code)
        }
    }
}
