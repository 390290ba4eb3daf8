package com.fensalia

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await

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
