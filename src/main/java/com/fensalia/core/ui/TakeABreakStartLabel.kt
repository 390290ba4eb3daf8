/*
 * Button content that reads saving.value during composition, so the text switches between
 * "Saving…" and "Take a break" whenever saving changes.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TakeABreakStartLabel(
    private val saving: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (saving.value) "Saving…" else "Take a break")
    }
}
