/*
 * Closes the chat menu first, then navigates to the other person's profile route,
 * "person/<otherUid>".
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class PersonChatOpenProfile(
    private val nav: (String) -> Unit,
    private val otherUid: String,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        nav("person/$otherUid")
    }
}
