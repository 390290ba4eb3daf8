package com.fensalia.core.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fensalia.core.data.VipRepository
import com.fensalia.core.util.Vip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminVipVipSpotsAdminClosure4x2x1 internal constructor(val scope: CoroutineScope, val confirmEnd: MutableState<Vip.Slot?>, val onMessage: (String) -> Unit, val repo: VipRepository, val slot: Vip.Slot, val reload: MutableIntState): () -> Unit {
    override fun invoke() {
        confirmEnd.value = null
        scope.launch(block = AdminVipVipSpotsAdminClosure4x2x1x1(onMessage, repo, slot, reload))
    }
}
