/*
 * Click handler for a confirmed unblock. It marks the request busy, asks the repository to unblock
 * the person, drops them from the shown list on success, and writes a result message.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.BlockList
import com.fensalia.core.data.BlockRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BlockedPeopleUnblock internal constructor(val scope: CoroutineScope, val unblocking: MutableState<Boolean>, val person: BlockList.Person, val people: MutableState<List<BlockList.Person>?>, val confirm: MutableState<BlockList.Person?>, val message: MutableState<String>): () -> Unit {
    override fun invoke() {
        unblocking.value = true
        scope.launch {
            val result = try {
                BlockRepository().unblock(person.uid)
                people.value = people.value?.filterNot { it.uid == person.uid }
                "Unblocked ${person.name ?: "them"}."
            } catch (e: CancellationException) {
                //Cancellation is rethrown rather than reported as a failure.
                throw e
            } catch (e: Exception) {
                "Couldn't unblock: ${e.message}. Try again."
            } finally {
                // The busy flag and the dialog are reset in finally, so they clear on success,
                // failure and cancellation alike; the message is set only when the coroutine was
                // not cancelled.
                unblocking.value = false
                confirm.value = null
            }
            message.value = result
        }
    }
}
