/*
 * Holds act, the shared runner for the reported gift buttons, and three suspend wrappers that
 * build the Firestore update objects and run them at once. act launches in the caller's scope, so
 * its work is cancelled along with that scope.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.media.WebTakedown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

private fun reportedGiftSnapshot(state: MutableState<DocumentSnapshot?>): DocumentSnapshot? = state.value

// Runs the admin action, reports its outcome, then reloads the shown document (null if the reload fails).
internal fun act(
    scope: CoroutineScope,
    onResult: (String) -> Unit,
    reference: DocumentReference,
    shown: MutableState<DocumentSnapshot?>,
    what: String,
    block: suspend () -> Unit,
): Job =
    scope.launch {
        // runCatching turns a failing block into a failed result instead of ending the coroutine,
        // so the message and the reload still happen.
        val result = runCatching { block(); what }
        // onResult gets one message per run: a failure gives "Couldn't do that: " plus the
        // exception message, and success gives what unchanged.
        onResult(result.exceptionOrNull()?.let { "Couldn't do that: ${it.message}" } ?: what)
        // The reload runs after both success and failure, so the panel shows what is stored; any
        // throw here sets null, which hides the details.
        shown.value = try { reference.get().await() } catch (_: Throwable) { null }
    }

private fun adminScreenSetReports(state: MutableState<List<Report>>, reports: List<Report>) { state.value = reports }

private fun adminScreenSetString10(state: MutableState<String>, grant: String) { state.value = grant }

private fun adminScreenSetInt(state: MutableIntState, breaches: Int) { state.intValue = breaches }

private fun adminScreenSetString16(state: MutableState<String>, text: String) { state.value = text }

private fun webTakedownsSetList(state: MutableState<List<WebTakedown>>, takedowns: List<WebTakedown>) { state.value = takedowns }

private fun webTakedownsSetString(state: MutableState<String>, text: String) { state.value = text }

private fun webTakedownsSetInt(state: MutableIntState, submittedId: Int) { state.intValue = submittedId }

private fun deleteAccountButtonSetString44(state: MutableState<String>, text: String) { state.value = text }

private fun deleteAccountButtonSetString50(state: MutableState<String>, text: String) { state.value = text }

private fun reportedMessageSetSnapshot(state: MutableState<DocumentSnapshot?>, snapshot: DocumentSnapshot?) { state.value = snapshot }

private fun reportedLoungePostSetSnapshot(state: MutableState<DocumentSnapshot?>, snapshot: DocumentSnapshot?) { state.value = snapshot }

private fun reportedGiftSetSnapshot(state: MutableState<DocumentSnapshot?>, snapshot: DocumentSnapshot?) { state.value = snapshot }

/**
 * Each wrapper builds its object and invokes it immediately, suspending until the update
 * completes.
 */
internal suspend fun hideGift(ref: DocumentReference) = ReportedGiftHide(ref).invoke()

internal suspend fun clearGiftNote(ref: DocumentReference) = ReportedGiftClearNote(ref).invoke()

internal suspend fun hideSenderProfile(db: FirebaseFirestore, uid: String) = ReportedGiftHideSender(db, uid).invoke()
