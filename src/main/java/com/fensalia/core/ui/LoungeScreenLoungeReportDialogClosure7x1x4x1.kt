package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class LoungeScreenLoungeReportDialogClosure7x1x4x1(
    private val alsoBlockState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        alsoBlockState.value = it
    }
}
