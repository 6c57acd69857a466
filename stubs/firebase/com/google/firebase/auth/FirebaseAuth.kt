// Stand-in for Firebase phone sign-in (firebase-auth is not served here): only what the app calls.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {
    /** the number signed in, or null */
    private var currentPhoneNumber: String? = null

    /**
     * Succeeds only with the code that was sent under the credential's verification id.
     */
    fun signInWithCredential(credential: PhoneAuthCredential): Task<String> {
        val sent = PhoneAuthProvider.sent[credential.verificationId]
        if (sent == null || sent.second != credential.smsCode) {
            return Tasks.forException(FirebaseException("The verification code is invalid"))
        }
        currentPhoneNumber = sent.first
        // The task here resolves to the phone number itself, unlike Firebase, whose sign-in task
        // gives an AuthResult.
        return Tasks.forResult(sent.first)
    }

    fun signOut() {
        currentPhoneNumber = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
