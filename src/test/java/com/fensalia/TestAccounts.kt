package com.fensalia

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import googleaccounts.GoogleAccountSheet
import kotlinx.coroutines.tasks.await
import org.robolectric.shadows.ShadowServiceManager

/** Signs in [name]'s Google account through the Auth stand-in and returns its uid. */
fun signIn(name: String, admin: Boolean = false): String = runBlocking {
    val token = """{"sub":"$name","email":"$name@example.test","name":"${name.replaceFirstChar { it.uppercase() }}"${if (admin) ""","admin":true""" else ""}}"""
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).await().user!!.uid
}

/** Empties the store and signs out. */
fun resetBackend() {
    FirebaseAuth.getInstance().signOut()
    FirebaseFirestore.getInstance().clearPersistence()
}

/**
 * The host's side of "Sign in with Google": this device has no working credential system service,
 * so CredentialManager takes the app's provider (the account sheet stand-in), whose account is [email].
 */
fun chooseGoogleAccount(email: String, admin: Boolean = false) {
    ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    System.setProperty(GoogleAccountSheet.ACCOUNT, email)
    System.setProperty(GoogleAccountSheet.ADMIN, admin.toString())
}
