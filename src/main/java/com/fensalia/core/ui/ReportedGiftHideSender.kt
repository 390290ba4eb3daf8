/*
 * Sets hidden to true on the d_profiles document whose id is the uid from the gift's from field,
 * suspending until Firestore confirms.
 */
package com.fensalia.core.ui

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

internal class ReportedGiftHideSender(
    private val db: FirebaseFirestore,
    private val from: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        db.collection("d_profiles")
            .document(from)
            .update("hidden", true)
            .await()
    }
}
