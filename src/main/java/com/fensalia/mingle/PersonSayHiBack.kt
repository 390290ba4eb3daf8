/*
 * The hi is rebuilt as sent by uid to the signed-in user. Its id is sender, an underscore, then
 * receiver.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState
import com.fensalia.core.auth.GoogleSignIn
import kotlinx.coroutines.CoroutineScope

/** Accepts this person's hi and opens the resulting chat, or shows why that failed. */
internal class PersonSayHiBack(
    private val repo: MingleRepository,
    private val uid: String,
    private val nav: (String) -> Unit,
    private val messageState: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            // For uid "a" and signed-in uid "b", the id is "a_b". Success navigates to
            // "chat/<roomId>", and failure shows "Couldn't: " followed by the message.
            repo.accept(HiRequest(uid + "_" + GoogleSignIn.uid(), uid, GoogleSignIn.uid()))
        }.onSuccess { roomId -> nav("chat/$roomId") }
            .onFailure { messageState.value = "Couldn't: ${it.message}" }
    }
}
