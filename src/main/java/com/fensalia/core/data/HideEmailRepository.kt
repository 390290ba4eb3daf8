package com.fensalia.core.data

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import kotlinx.coroutines.tasks.await
import java.util.Date

// Reads the signed-in account's cloak-by-email list and the feature switch.
class HideEmailRepository {
    private val db = FirebaseFirestore.getInstance()

    data class Entry(val entry: String, val at: Date?)

    // The signed-in account's emails it has added to the private list, newest first.
    // Entries without a timestamp sort first; a denied read counts as an empty list.
    suspend fun entries(): List<Entry> {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return emptyList()
        return try {
            db.collection("hide_emails").document(uid).collection("list").get().await().documents.map {
                Entry(it.id, it.getTimestamp("createdAt", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate())
            }.filter { HideEmailCalls.isEntry(it.entry) }.sortedByDescending { it.at?.time ?: Long.MAX_VALUE }
        } catch (err: FirebaseFirestoreException) {
            if (err.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) emptyList() else throw err
        }
    }

    // Whether cloaking by email is switched on in app_config/privacy.
    suspend fun switchOn(): Boolean = db.collection("app_config").document("privacy").get().await()
        .getBoolean("emailHideOn") == true
}
