/*
 * Handler that stores the picked report reason, replacing any earlier pick; ReportDialogSend needs
 * one to be set.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class ReportDialogSelectReason(
    private val reason: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(picked: String) {
        reason.value = picked
    }
}
