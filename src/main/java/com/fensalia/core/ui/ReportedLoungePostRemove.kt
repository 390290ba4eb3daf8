package com.fensalia.core.ui

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/** Deletes the reported lounge post document at [docPath]. */
internal class ReportedLoungePostRemove(
    private val db: FirebaseFirestore,
    private val docPath: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        db.document(docPath).delete().await()
    }
}
