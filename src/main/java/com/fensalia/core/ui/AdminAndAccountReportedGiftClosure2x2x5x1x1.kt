package com.fensalia.core.ui

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

internal class AdminAndAccountReportedGiftClosure2x2x5x1x1(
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
