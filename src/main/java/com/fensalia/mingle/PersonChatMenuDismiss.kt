/*
 * Closes the chat menu by setting its shared open flag to false.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class PersonChatMenuDismiss(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
    }
}
