/*
 * Click handler that drops the pending grant, so nothing is granted.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class AdminVipReplaceCancel(private val pending: MutableState<PendingGrant?>) : () -> Unit {
    override operator fun invoke() { pending.value = null }
}
