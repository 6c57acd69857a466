// Stand-in for Firebase phone sign-in (firebase-auth is not served here): only what the app calls.
package com.google.firebase.auth

/**
 * A code given for one verification id; FirebaseAuth checks it against the code that was sent.
 */
class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String?)
