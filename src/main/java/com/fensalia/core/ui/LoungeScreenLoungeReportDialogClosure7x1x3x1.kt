package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class LoungeScreenLoungeReportDialogClosure7x1x3x1(
    private val detailsState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        detailsState.value = it.take(300)
    }
}
