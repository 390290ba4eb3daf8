package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class ReportDialogSelectReason(
    private val reason: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        reason.value = it
    }
}
