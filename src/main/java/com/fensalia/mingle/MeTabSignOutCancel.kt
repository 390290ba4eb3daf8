/*
 * Closes the sign-out dialog by setting the shared confirm flag back to false, which leaves the
 * user signed in.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class MeTabSignOutCancel(
    private val confirmSignOut: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke(): Unit {
        confirmSignOut.value = false
    }
}
