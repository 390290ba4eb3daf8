package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class MeTabSignOutCancel(
    private val confirmSignOutDelegate: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke(): Unit {
        confirmSignOutDelegate.value = false
    }
}
