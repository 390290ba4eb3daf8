package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.util.Lounge

internal class LoungeScreenLoungeReportDialogClosure7x1x2x1(
    private val reasonState: MutableState<Lounge.ReportReason?>,
) : (Lounge.ReportReason) -> Unit {
    override fun invoke(it: Lounge.ReportReason) {
        reasonState.value = it
    }
}
