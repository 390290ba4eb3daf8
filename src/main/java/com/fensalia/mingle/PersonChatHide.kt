/*
 * The chat menu's Hide action closes the menu, clears any earlier hide note, then sets the flag
 * that asks for confirmation.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class PersonChatHide(
    private val menu: MutableState<Boolean>,
    private val hideNote: MutableState<String?>,
    private val confirmHide: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        hideNote.value = null
        confirmHide.value = true
    }
}
