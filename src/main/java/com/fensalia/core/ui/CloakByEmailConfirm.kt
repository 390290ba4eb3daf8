/*
 * Click handler that submits all parsed addresses in one addMany call, raising the sending flag
 * while the call runs and then sorting the result three ways.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.EmailLines
import com.fensalia.core.data.HideEmailCalls
import com.fensalia.core.data.HideEmailResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Cloak the typed addresses. Done and NotAvailable are reported through onDone;
// any other result is shown as the error message.
internal class CloakByEmailConfirm(
    private val scope: CoroutineScope,
    private val sending: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val calls: HideEmailCalls,
    private val parsed: EmailLines.Parsed,
    private val onDone: (String, Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The flag goes up and any old error is cleared before the launch, so the button changes
        // on this frame.
        sending.value = true
        error.value = null
        scope.launch {
            val result = calls.addMany(parsed.addresses)
            // Done is matched by type and NotAvailable by equality; the Boolean handed to onDone
            // tells these two apart.
            if (result is HideEmailResult.Done) {
                onDone(result.text, true)
            } else if (result == HideEmailResult.NotAvailable) {
                onDone(result.text, false)
            } else {
                error.value = result.text
            }
            // Reached after every branch, so the label switches back once the result is handled.
            sending.value = false
        }
    }
}
