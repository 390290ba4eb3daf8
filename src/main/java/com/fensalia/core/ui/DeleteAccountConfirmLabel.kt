/*
 * Confirm button label that reads the deleting flag. It switches from Delete forever to Deleting
 * while the work runs and is drawn in the Danger colour.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DeleteAccountConfirmLabel(private val deleting: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(text = if (deleting.value) "Deleting…" else "Delete forever", color = Danger)
    }
}
