/*
 * Button label that reads the shared sending flag, so its text switches whenever the flag changes.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// The button's words, changing while sending.
internal class CloakByEmailLabel(
    private val sending: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
        Text(if (sending.value) "Sending\u2026" else "Cloak me")
    }
}
