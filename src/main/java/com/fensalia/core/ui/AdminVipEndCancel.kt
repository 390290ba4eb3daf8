/*
 * Click handler that closes the end-spot confirmation by clearing the selected slot.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.util.Vip

internal class AdminVipEndCancel internal constructor(val confirmEnd: MutableState<Vip.Slot?>): () -> Unit {
    override fun invoke() {
        confirmEnd.value = null
    }
}
