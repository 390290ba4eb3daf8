/*
 * Launches a moderation step in scope: it runs block, sends onResult either the caller's what text
 * or the failure message, then re-reads the post at docPath into state.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

private fun currentSnapshot(
    state: MutableState<DocumentSnapshot?>,
): DocumentSnapshot? = state.value

internal fun reportedLoungePostAct(
    scope: CoroutineScope,
    onResult: (String) -> Unit,
    firestore: FirebaseFirestore,
    docPath: String,
    state: MutableState<DocumentSnapshot?>,
    what: String,
    block: suspend () -> Unit,
): Job = scope.launch {
    val message = try {
        block(); what
    } catch (e: Throwable) {
        "Couldn't do that: ${e.message}"
    }
    // onResult runs before the reload starts, so the outcome is reported even when the refresh is
    // slow or fails.
    onResult(message)
    // Reload the document so the shown post reflects the action; null if the fetch fails.
    val fresh = try {
        firestore.document(docPath).get().await()
    } catch (_: Throwable) {
        null
    }
    state.value = fresh
}
