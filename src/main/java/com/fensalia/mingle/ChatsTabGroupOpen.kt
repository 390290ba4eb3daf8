/*
 * Click action that navigates to group/ followed by the hangout's id.
 */
package com.fensalia.mingle

internal class ChatsTabGroupOpen(
    private val nav: (String) -> Unit, private val hangout: Hangout
) : () -> Unit {
    override fun invoke() {
        nav("group/" + hangout.id)
    }
}
