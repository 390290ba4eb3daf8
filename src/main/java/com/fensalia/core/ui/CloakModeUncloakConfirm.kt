/*
 * Click handler for uncloaking. It marks the work as running, runs the given suspend work in
 * scope, and then either calls onDone or shows an error.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CloakModeUncloakConfirm(
    private val scope: CoroutineScope,
    private val working: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val work: suspend () -> String?,
    private val onDone: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        working.value = true
        error.value = null
        scope.launch {
            // A null result means success; any other value is the error text to show.
            val message = try {
                work()
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the general catch because it is itself an
                // Exception and would otherwise turn into the connection message.
                throw e
            } catch (e: Exception) {
                "Couldn't uncloak. Check your connection and try again."
            }
            // The flag drops before onDone runs, on success and failure alike.
            working.value = false
            if (message == null) onDone() else error.value = message
        }
    }
}
