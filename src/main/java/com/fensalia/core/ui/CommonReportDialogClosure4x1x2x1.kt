package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class CommonReportDialogClosure4x1x2x1(
    private val reason: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        reason.value = it
    }
}
