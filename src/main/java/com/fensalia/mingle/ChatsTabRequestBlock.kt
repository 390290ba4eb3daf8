/*
 * Click action for the Block button on a hi request card: it launches in the given scope and
 * reports only through the shared reload counter and error state.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fensalia.core.data.BlockRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Blocks the person who said hi and declines it; the list reloads. */
internal class ChatsTabRequestBlock(
    private val scope: CoroutineScope,
    private val request: HiRequest,
    private val repository: MingleRepository,
    private val reload: MutableIntState,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Cancellation is rethrown so the coroutine still stops; any other failure only sets
            // the error text and leaves reload unchanged.
            runCatching {
                // Blocking runs first; if it throws, decline is skipped and the error text is set
                // instead.
                BlockRepository().block(request.from, request.fromName, "mingle")
                repository.decline(request)
            }.onSuccess { reload.intValue++ }
                .onFailure { if (it is CancellationException) throw it; error.value = "Couldn't finish blocking them. Please try again." }
        }
    }
}
