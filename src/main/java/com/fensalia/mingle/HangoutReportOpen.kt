/*
 * Only ever sets the report flag to true; nothing here clears it.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState

/** Opens the report dialog. */
internal class HangoutReportOpen(
    private val report: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        report.value = true
    }
}
