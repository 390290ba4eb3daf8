package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Unhide-confirm button label; swaps to "Uncloaking…" while the unhide is
 *  in flight. */
internal class HideUnhideConfirmLabel(
    private val working: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (working.value) "Uncloaking…" else "Uncloak")
    }
}
