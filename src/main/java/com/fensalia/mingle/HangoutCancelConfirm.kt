/*
 * Confirm action of the cancel-hangout dialog: it hides the dialog, then hands the cancel to
 * runHangoutAction.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Confirms cancelling the hangout: closes the dialog, then cancels it. */
internal class HangoutCancelConfirm(
    private val confirmCancel: MutableState<Boolean>,
    private val repo: MingleRepository,
    private val hangout: Hangout,
    private val scope: CoroutineScope,
    private val message: MutableState<String>,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the action starts, so the dialog closes even if the cancel
        // later fails.
        confirmCancel.value = false
        // Passes the text Cancelled. along with the message and reload states to runHangoutAction.
        runHangoutAction(scope, message, reload, { repo.cancel(hangout) }, "Cancelled.")
    }
}
