package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class MingleScreensPersonChatScreenClosure3x1x1x1(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = true
    }
}
