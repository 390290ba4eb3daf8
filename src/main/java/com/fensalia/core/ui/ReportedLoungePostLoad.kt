/*
 * Reads the post document once and stores the snapshot in shown, or null when the read fails. The
 * scope parameter lets an instance be passed directly as a launch block.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

internal class ReportedLoungePostLoad(
    private val db: FirebaseFirestore,
    private val docPath: String,
    private val shown: MutableState<DocumentSnapshot?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        shown.value = runCatching { db.document(docPath).get().await() }.getOrNull()
    }
}
