package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.util.Away

internal class TakeABreakDialogTakeABreakDialogClosure4x1x1x1x1(
    private val c: Away.Choice?,
    private val picked: MutableState<Away.Choice?>,
) : () -> Unit {
    override fun invoke() {
        picked.value = c
    }
}
