/*
 * Deletes the message document and turns the outcome into a fixed success text or the exception's
 * message; runCatching keeps a failed delete from being thrown to the launching coroutine.
 */
package com.fensalia.core.ui

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

/** Deletes the reported message at [path] and reports the outcome through [onResult]. */
internal class ReportedMessageDelete(
    private val onResult: (String) -> Unit,
    private val db: FirebaseFirestore,
    private val path: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val err = runCatching { db.document(path).delete().await() }.exceptionOrNull()
        val msg = if (err == null) "Message deleted."
            else "Couldn't delete: ${err.message}"
        onResult(msg)
    }
}
