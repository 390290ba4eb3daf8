/*
 * Opens the chat menu by setting its shared open flag to true.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class PersonChatMenuOpen(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = true
    }
}
