/*
 * Click action for Say hi back: accepts the request in the given scope and, on success, navigates
 * to chat/ followed by whatever accept returned.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Says hi back: the chat opens. */
internal class ChatsTabRequestSayHiBack(
    private val scope: CoroutineScope,
    private val repository: MingleRepository,
    private val request: HiRequest,
    private val nav: (String) -> Unit,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Cancellation is rethrown; other failures set the error text and nothing is opened.
            runCatching { repository.accept(request) }.onSuccess { nav("chat/$it") }
                .onFailure { if (it is CancellationException) throw it; error.value = "Couldn't say hi back. Please try again." }
        }
    }
}
