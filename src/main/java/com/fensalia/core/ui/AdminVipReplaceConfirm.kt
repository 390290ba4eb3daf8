/*
 * Click handler that carries out a pending grant once its replacement is confirmed.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fensalia.core.data.VipRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Clears the pending grant and gives its spot. */
internal class AdminVipReplaceConfirm(
    private val scope: CoroutineScope,
    private val pending: MutableState<PendingGrant?>,
    private val pendingGrant: PendingGrant,
    private val onMessage: (String) -> Unit,
    private val repo: VipRepository,
    private val reload: MutableIntState,
) : () -> Unit {
    override operator fun invoke() {
        // The grant is read from the constructor copy, not from the state, because the state is
        // cleared on the next line before the coroutine runs.
        val p = pendingGrant
        pending.value = null
        scope.launch { grant(onMessage, repo, reload, p.gender, p.rank, p.uid, p.days, p.name) }
    }
}
