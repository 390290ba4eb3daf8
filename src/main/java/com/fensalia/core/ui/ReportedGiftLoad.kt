/*
 * Coroutine block that fetches one gift document into the shown state. Any failure stores null,
 * which clears the panel instead of reporting an error.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

internal class ReportedGiftLoad(
    private val ref: DocumentReference,
    private val shown: MutableState<DocumentSnapshot?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        shown.value = runCatching { ref.get().await() }.getOrNull()
    }
}
