package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

/** Loads the reported message at [path] into [shown]; a failed load leaves it null. */
internal class ReportedMessageLoad(
    private val db: FirebaseFirestore,
    private val path: String,
    private val shown: MutableState<DocumentSnapshot?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        shown.value = runCatching { db.document(path).get().await() }.getOrNull()
    }
}
