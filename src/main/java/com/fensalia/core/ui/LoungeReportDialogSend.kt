/*
 * Sends a report from LoungeReportDialog once a reason is picked and Lounge.reportBlocker has no
 * objection. sendingState disables the button while the coroutine runs. On success, a message goes
 * into doneState, which switches the dialog to its thank-you view; sendingState stays set because
 * the form is gone. On failure, errorState gets a retry text and sendingState is cleared so the
 * user can send again.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.BlockRepository
import com.fensalia.core.data.LoungeRepository
import com.fensalia.core.util.Lounge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoungeReportDialogSend(
    private val model: LoungeModel,
    private val discussions: Boolean,
    private val scope: CoroutineScope,
    private val reasonState: MutableState<Lounge.ReportReason?>,
    private val errorState: MutableState<String?>,
    private val sendingState: MutableState<Boolean>,
    private val send: suspend (Lounge.ReportReason, String) -> LoungeRepository.ReportResult,
    private val canBlock: Boolean,
    private val already: String,
    private val detailsState: MutableState<String>,
    private val alsoBlockState: MutableState<Boolean>,
    private val writer: String,
    private val writerName: String,
    private val blockedNowState: MutableState<Boolean>,
    private val doneState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // With no reason picked nothing happens; the button is disabled in that case as well.
        val reason = reasonState.value ?: return
        val blocker =
            Lounge.reportBlocker(
                model.counters,
                model.banUntil,
                System.currentTimeMillis(),
                model.today,
                reason.serious,
                discussions,
            )
        // A blocker message stops the send before sendingState is set, so the button stays usable.
        if (blocker != null) {
            errorState.value = blocker
            return
        }
        sendingState.value = true
        scope.launch {
            try {
                val result = send(reason, detailsState.value)
                model.refreshCounters()
                // Blocking is tried only after send returned, and only when the dialog allows
                // blocking and the box is ticked.
                val blockNow = alsoBlockState.value && canBlock
                if (blockNow) {
                    // Blocking is best effort; a failure here doesn't fail the report.
                    runCatching {
                        BlockRepository().block(writer, writerName, model.edition.ed)
                        // The flag is set only once the repository call has returned, so the
                        // message below can tell a block that worked from one that threw.
                        blockedNowState.value = true
                        model.edition.afterBlock(writer)
                    }
                }
                // Example: a new report with the box ticked whose block throws gives "An admin
                // will look at this. Couldn't block them."; an ALREADY result shows [already]
                // whatever happened to the block.
                doneState.value =
                    if (result ==
                        LoungeRepository.ReportResult.ALREADY
                    ) {
                        already
                    } else {
                        "An admin will look at this." + (if (blockedNowState.value) " They're blocked." else if (blockNow) " Couldn't block them." else "")
                    }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // This is rethrown so that cancelling the scope is not turned into a "couldn't
                // send" error.
                throw e
            } catch (e: Exception) {
                errorState.value = "Couldn't send the report. Please try again."
                sendingState.value = false
            }
        }
    }
}
