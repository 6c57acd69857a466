// Stand-in for Firebase phone sign-in (firebase-auth is not served here): only what the app calls.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
