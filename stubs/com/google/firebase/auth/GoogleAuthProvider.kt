// Stand-in for Firebase Auth's Google provider (a sign-in service, not served here): wraps an id token for FirebaseAuth.
package com.google.firebase.auth

abstract class AuthCredential internal constructor(internal val idToken: String?)

class GoogleAuthProvider private constructor() {
    companion object {
        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential = object : AuthCredential(idToken) {}
    }
}
