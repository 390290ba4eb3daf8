/*
 * Sends one chat message through the repository. When the send fails, it shows an error and puts
 * the text back into the draft so the user can send it again.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

import com.fensalia.core.data.ChatRepository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Send a message, handing it back if it couldn't be delivered. */
internal class ChatSendMessage(
    private val repo: ChatRepository,
    private val roomId: String,
    private val text: String,
    private val errorState: MutableState<String?>,
    private val draftState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching also catches cancellation, hence the rethrow, so a cancelled send is not
        // reported as a failure.
        runCatching { repo.send(roomId, text) }.onFailure { error ->
            if (error is CancellationException) throw error
            errorState.value = "Couldn't send: ${error.message}"
            draftState.value = text
        }
    }
}
