package com.fensalia.core.ui

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

/** Hides the sender's dating profile by setting its `hidden` flag, and reports
 *  the outcome through [onResult]. */
internal class ReportedMessageHideSender(
    private val onResult: (String) -> Unit,
    private val db: FirebaseFirestore,
    private val from: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val err = runCatching {
            db.collection("d_profiles").document(from)
                .update("hidden", true).await()
        }.exceptionOrNull()
        onResult(
            if (err == null) "Sender's dating profile hidden."
            else "Couldn't hide: ${err.message}",
        )
    }
}
