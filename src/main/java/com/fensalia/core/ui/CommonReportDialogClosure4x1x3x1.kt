package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class CommonReportDialogClosure4x1x3x1(
    private val details: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        details.value = it.take(300)
    }
}
