package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class MingleScreensPersonScreenClosure6x1x1(private val hiOpenDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        hiOpenDelegate.value = false
    }

}
