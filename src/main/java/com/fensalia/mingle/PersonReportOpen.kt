package com.fensalia.mingle

import androidx.compose.runtime.MutableState

/** Opens the report dialog for this person. */
internal class PersonReportOpen(
    private val reportState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        reportState.value = true
    }
}
