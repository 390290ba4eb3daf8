/*
 * Sets the post's hidden field to true and suspends until Firestore finishes; a failed write is
 * thrown to whoever invokes it.
 */
package com.fensalia.core.ui

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

internal class ReportedLoungePostHide(
    private val db: FirebaseFirestore,
    private val docPath: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        db.document(docPath)
            .update("hidden", true)
            .await()
    }
}
