package com.fensalia.core.auth

import android.app.Activity
import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.fensalia.core.data.LoungeRepository
import com.fensalia.core.media.MediaClient
import kotlinx.coroutines.tasks.await

/**
 * Google Sign-In on Credential Manager → Firebase Auth. No hand-rolled OAuth.
 *
 * All interactive calls take an Activity: Credential Manager presents its account
 * sheet from the current activity context.
 */
object GoogleSignIn {

    /** The web client ID lives in google-services.json as `@string/default_web_client_id`. */
    fun webClientId(context: Context): String? {
        val id = context.resources.getIdentifier("default_web_client_id", "string", context.packageName)
        if (id == 0) return null
        return context.getString(id).takeIf { it.isNotBlank() }
    }

    fun isConfigured(context: Context): Boolean = webClientId(context) != null

    /** Shows the native account chooser, then signs in to Firebase. Returns the uid. */
    suspend fun signIn(activity: Activity): String {
        val auth = FirebaseAuth.getInstance().signInWithCredential(googleCredential(activity)).await()
        return auth.user?.uid ?: error("Sign-in finished without an account.")
    }

    /** Re-authenticates the live Firebase session. */
    suspend fun reauthenticate(activity: Activity) {
        val user = FirebaseAuth.getInstance().currentUser ?: error("Not signed in")
        user.reauthenticate(googleCredential(activity)).await()
    }

    /** The account-chooser sheet → a Firebase credential. Shared by sign-in and re-authentication. */
    private suspend fun googleCredential(activity: Activity): AuthCredential {
        val clientId = webClientId(activity)
            ?: error("Google sign-in isn't switched on for this build yet.")
        val option = GetSignInWithGoogleOption.Builder(clientId).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()

        val response = CredentialManager.create(activity).getCredential(activity, request)
        val credential = response.credential
        if (credential !is CustomCredential ||
            credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) error("Google didn't return a sign-in token.")

        val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
        return GoogleAuthProvider.getCredential(googleCredential.idToken, null)
    }

    /** A local test account. Only reachable against the local test servers. */
    suspend fun testSignIn(letter: String): String {
        if (!TestBackend.enabled) error("Test sign-in only works against the local test servers.")
        val seat = letter.lowercase()
        val idToken = """{"sub":"tester-$seat","email":"tester-$seat@example.test","email_verified":true}"""
        val result = FirebaseAuth.getInstance()
            .signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
            .await()
        return result.user?.uid ?: error("Test sign-in failed")
    }

    /** Signs out and leaves the device holding nothing belonging to this account. */
    suspend fun signOut(context: Context) {
        FirebaseAuth.getInstance().signOut()
        runCatching { CredentialManager.create(context).clearCredentialState(ClearCredentialStateRequest()) }
        runCatching { MediaClient(context).clearCache() }
        runCatching { LoungeRepository.clearLocal(context) }
        runCatching { context.getSharedPreferences(HEARTS_PREFS, Context.MODE_PRIVATE).edit().clear().commit() }
    }

    /** Name of the hearts preferences file; cleared on sign-out. */
    const val HEARTS_PREFS = "hearts"

    fun uid(): String = FirebaseAuth.getInstance().currentUser?.uid ?: error("Not signed in")
}
