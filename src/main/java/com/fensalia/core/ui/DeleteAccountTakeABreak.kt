/*
 * Handler that closes the delete confirmation and raises the take-a-break flag in the same step.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class DeleteAccountTakeABreak(
    private val confirm: MutableState<Boolean>,
    private val takeABreak: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = false
        takeABreak.value = true
    }
}
