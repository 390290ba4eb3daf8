package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

/** Closes the reply's menu: `{ menu = false }`. */
internal class DiscussionsScreenReplyCardClosure2x1x1x3x2x1(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
    }
}
