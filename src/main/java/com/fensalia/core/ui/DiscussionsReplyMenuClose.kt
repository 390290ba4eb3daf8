package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

/** Closes the reply's menu: `{ menu = false }`. */
internal class DiscussionsReplyMenuClose(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
    }
}
