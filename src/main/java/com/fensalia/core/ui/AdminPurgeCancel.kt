/*
 * Click handler that closes the purge dialog by clearing the armed target.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class AdminPurgeCancel(private val confirmPurge: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        confirmPurge.value = null
    }
}
