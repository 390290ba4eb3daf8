/*
 * Coroutine body that ends one VIP spot through the repository and turns the result into a success
 * or error message. It bumps the reload counter either way, so the list is fetched again.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableIntState
import com.fensalia.core.data.VipRepository
import com.fensalia.core.util.Vip
import kotlinx.coroutines.CoroutineScope

/** Ends the spot, reports the result and reloads. */
internal class AdminVipEnd(
    private val onMessage: (String) -> Unit,
    private val repo: VipRepository,
    private val slot: Vip.Slot,
    private val reload: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A failure is caught here, so the message and reload below still run.
        val message = runCatching { repo.end(slot.gender, slot.rank) }
            .fold(
                onSuccess = { "Ended ${Vip.groupLabel(slot.gender)} #${slot.rank}. It's free again." },
                onFailure = { "Couldn't end it: ${it.message}" },
            )
        onMessage(message)
        reload.intValue += 1
    }
}
