/*
 * Dismiss action of the cancel dialog: it only clears the flag and leaves the hangout untouched.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState

/** Dismisses the cancel confirmation. */
internal class HangoutCancelDismiss(
    private val confirmCancel: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmCancel.value = false
    }
}
