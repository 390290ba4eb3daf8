/*
 * Confirm button label that shows the cloaking text while the shared working flag is true.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CloakPickerConfirmLabel(
    private val working: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(textButton: RowScope) {
        Text(if (working.value) "Cloaking…" else "Cloak me")
    }
}
