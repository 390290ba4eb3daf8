/*
 * Confirm-button label for the purge dialog. It reads the shared purging flag, so it switches to
 * the progress wording while the purge runs.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AdminPurgeConfirmLabel(private val purging: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(text = if (purging.value) "Deleting…" else "Delete them", color = Danger)
    }
}
