package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class AdminAndAccountAdminScreenClosure2x2x4x1x1x1x4x1(
    private val messageState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        messageState.value = it
    }
}
