/*
 * Sets the report flag to true. Calling it again leaves the flag true.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class PersonProfileReportOpen(private val reportState: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        reportState.value = true
    }
}
