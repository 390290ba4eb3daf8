/*
 * Send handler for the report dialog. It launches a coroutine that files the report, blocks the
 * target if asked to, and writes a message to done for the dialog to show.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.ReportRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReportDialogSend(
    private val scope: CoroutineScope,
    private val sending: MutableState<Boolean>,
    private val targetType: String,
    private val targetId: String,
    private val onBlock: (suspend () -> Unit)?,
    private val reason: MutableState<String?>,
    private val details: MutableState<String>,
    private val alsoBlock: MutableState<Boolean>,
    private val blocked: MutableState<Boolean>,
    private val done: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // sending goes back to false only when the report fails; after a successful send it stays
        // true.
        sending.value = true
        scope.launch {
            val result = try {
                // reason must be set before sending. The stored reason and the trimmed details are
                // joined with ": " and blanks are dropped, so details "  spam link " with stored
                // reason R give "R: spam link", and blank details give just R.
                val text =
                    listOf(storedReason(reason.value!!), details.value.trim())
                        .filter { it.isNotBlank() }.joinToString(": ")
                ReportRepository().report(targetType, targetId, text)
                val block = onBlock
                if (alsoBlock.value && block != null) {
                    // The report is in: a failed block doesn't undo it.
                    runCatching {
                        block.invoke()
                        blocked.value = true
                    }
                }
                "An admin will look at this." + (if (blocked.value)
                    " They're blocked and can't message you." else if (alsoBlock.value) " Couldn't block them." else "")
            } catch (e: Exception) {
                sending.value = false
                "Couldn't send: " + e.message
            }
            done.value = result
        }
    }
}
