package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

// First tap arms the purge for this target.

internal class AdminReportPurge(
    private val r: Report,
    private val confirmPurgeState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        confirmPurgeState.value = r.targetId
    }
}
