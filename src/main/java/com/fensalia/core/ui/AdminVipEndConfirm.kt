/*
 * Click handler for confirming a spot's end. It closes the confirmation first, then launches
 * AdminVipEnd, whose message and reload come after the dialog is gone.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fensalia.core.data.VipRepository
import com.fensalia.core.util.Vip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminVipEndConfirm internal constructor(val scope: CoroutineScope, val confirmEnd: MutableState<Vip.Slot?>, val onMessage: (String) -> Unit, val repo: VipRepository, val slot: Vip.Slot, val reload: MutableIntState): () -> Unit {
    override fun invoke() {
        confirmEnd.value = null
        scope.launch(block = AdminVipEnd(onMessage, repo, slot, reload))
    }
}
