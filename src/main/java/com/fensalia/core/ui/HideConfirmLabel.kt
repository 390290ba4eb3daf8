package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Hide-confirm button label; swaps to "Cloaking…" while the hide is in
 *  flight. */
internal class HideConfirmLabel(
    private val hiding: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (hiding.value) "Cloaking…" else "Cloak me")
    }
}
