package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

/** Opens the reply's menu: `{ menu = true }`. */
internal class DiscussionsReplyMenuOpen(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = true
    }
}
