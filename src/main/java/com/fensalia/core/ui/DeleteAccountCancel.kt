/*
 * Closes the delete confirmation by clearing its shared flag; nothing else changes.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class DeleteAccountCancel(private val confirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirm.value = false
    }
}
