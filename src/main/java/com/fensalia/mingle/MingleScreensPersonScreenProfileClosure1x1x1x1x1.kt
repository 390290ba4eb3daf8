package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class MingleScreensPersonScreenProfileClosure1x1x1x1x1(private val reportDelegate: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        reportDelegate.value = true
    }
}
