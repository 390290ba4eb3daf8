package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class AdminVipVipSpotsAdminClosure3x3x1x1(private val pending: MutableState<PendingGrant?>) : () -> Unit {
    override operator fun invoke() { pending.value = null }
}
