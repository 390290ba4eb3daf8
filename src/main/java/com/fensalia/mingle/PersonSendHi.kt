/*
 * Handles a tap on "say hi". It sets sendingState and records the person as seen, tagged "hi",
 * before any network call. It then launches sayHi in scope with the current text. On success it
 * shows a message naming the person and increments reloadState. On failure it shows the rate-limit
 * message as is, or text built by SendText.failedOf for any other error.
 */
package com.fensalia.mingle

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.data.SeenPeopleStore
import com.fensalia.core.util.SendText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Says hi to this person, records them as seen, and shows the outcome. */
internal class PersonSendHi(
    private val context: Context,
    private val uid: String,
    private val profile: MingleProfile,
    private val scope: CoroutineScope,
    private val sendingState: MutableState<Boolean>,
    private val repo: MingleRepository,
    private val textState: MutableState<String>,
    private val messageState: MutableState<String?>,
    private val reloadState: MutableIntState,
    private val hiOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sendingState.value = true
        // The record is written even if the send later fails.
        SeenPeopleStore.record(context, GoogleSignIn.uid(), uid, profile.name, "mingle", "hi")
        scope.launch {
            runCatching { repo.sayHi(uid, textState.value) }
                .onSuccess {
                    messageState.value =
                        "Sent! You'll be able to chat if ${profile.name} says hi back."
                    // Incrementing the counter, for example from 3 to 4, changes its value so that
                    // anything keyed on reloadState sees a change.
                    reloadState.intValue = reloadState.intValue + 1
                }
                .onFailure {
                    messageState.value =
                        if (it is RateLimitedException) it.message else SendText.failedOf(it)
                }
            // runCatching never rethrows, so the hi UI closes after both success and failure.
            hiOpenState.value = false
        }
    }
}
