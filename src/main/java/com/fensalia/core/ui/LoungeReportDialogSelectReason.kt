/*
 * Stores the picked report reason. A non-null value enables the send button and lets
 * LoungeReportDialogSend go ahead.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.util.Lounge

internal class LoungeReportDialogSelectReason(
    private val reasonState: MutableState<Lounge.ReportReason?>,
) : (Lounge.ReportReason) -> Unit {
    override fun invoke(reason: Lounge.ReportReason) {
        reasonState.value = reason
    }
}
