/*
 * Sets hiOpenState to false, closing whatever the flag keeps open.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class PersonHiDismiss(private val hiOpenState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        hiOpenState.value = false
    }

}
