package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class PersonProfileReportOpen(private val reportDelegate: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        reportDelegate.value = true
    }
}
