/*
 * Mirrors the "Also block them" checkbox into the state LoungeReportDialogSend reads after
 * sending.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class LoungeReportDialogSetAlsoBlock(
    private val alsoBlockState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        alsoBlockState.value = checked
    }
}
