/*
 * Click action for the Not now button: declines the request in the given scope and increments the
 * reload counter on success.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Declines the hi; the list reloads. */
internal class ChatsTabRequestDecline(
    private val scope: CoroutineScope,
    private val repository: MingleRepository,
    private val request: HiRequest,
    private val reload: MutableIntState,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Cancellation is rethrown; any other failure sets the error text and leaves reload
            // unchanged.
            runCatching { repository.decline(request) }
                .onSuccess { reload.intValue++ }
                .onFailure { if (it is CancellationException) throw it; error.value = "Couldn't decline. Please try again." }
        }
    }
}
