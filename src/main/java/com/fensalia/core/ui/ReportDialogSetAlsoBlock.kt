/*
 * Checkbox handler that records whether the report should also block the target; ReportDialogSend
 * reads this value.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class ReportDialogSetAlsoBlock(
    private val alsoBlock: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        alsoBlock.value = checked
    }
}
