/*
 * Fixed "OK" text for a button's content; it draws the label only and runs no action.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Closes the video player. */
internal object VideoPlayerOkLabel : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(buttonScope: RowScope) {
        Text("OK")
    }
}
