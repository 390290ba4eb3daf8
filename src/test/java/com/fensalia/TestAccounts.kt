package com.fensalia

import android.app.Application
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.fensalia.core.data.AccountRepository
import com.fensalia.mingle.MingleProfile
import com.fensalia.mingle.MingleRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import googleaccounts.GoogleAccountSheet
import kotlinx.coroutines.tasks.await
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowServiceManager

/** Signs in [name]'s Google account through the Auth stand-in and returns its uid. */
fun signIn(name: String, admin: Boolean = false): String = runBlocking {
    val token = """{"sub":"$name","email":"$name@example.test","name":"${name.replaceFirstChar { it.uppercase() }}"${if (admin) ""","admin":true""" else ""}}"""
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).await().user!!.uid
}

/**
 * Account [key] signs in with a Friends profile named [name] at [lat], [lng], written as the app's
 * profile save writes it; returns its uid.
 */
fun profileAt(key: String, name: String, lat: Double, lng: Double, interests: List<String> = emptyList()): String = runBlocking {
    val uid = signIn(key)
    AccountRepository().create(uid, 1990, 1)
    MingleRepository(ApplicationProvider.getApplicationContext()).save(
        MingleProfile(name = name, birthYear = 1990, birthMonth = 1, interests = interests), lat, lng)
    uid
}

/** Empties the store and signs out. */
fun resetBackend() {
    FirebaseAuth.getInstance().signOut()
    FirebaseFirestore.getInstance().clearPersistence()
}

/** The Google account on this device, which the account sheet stand-in answers with. */
fun chooseGoogleAccount(email: String, admin: Boolean = false) {
    System.setProperty(GoogleAccountSheet.ACCOUNT, email)
    System.setProperty(GoogleAccountSheet.ADMIN, admin.toString())
}

/**
 * The device this host stands for. It has no working credential system service (Robolectric's
 * never answers), so CredentialManager takes the app's provider, the account sheet stand-in. And
 * what Android does when the app's process starts, which Robolectric leaves out: the manifest's
 * content providers are created (androidx.startup's, which starts WorkManager), once per sandbox.
 */
@Suppress("UNCHECKED_CAST")
fun startDevice() {
    ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    if (WorkManager.isInitialized()) return
    val app = ApplicationProvider.getApplicationContext<Application>()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
    }
}
