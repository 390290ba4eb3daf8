package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class PersonHiDismiss(private val hiOpenDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        hiOpenDelegate.value = false
    }

}
