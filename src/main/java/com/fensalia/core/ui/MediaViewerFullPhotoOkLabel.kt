/*
 * Supplies the "OK" text for the button that closes the full-size photo dialog in
 * ProfileMediaViewer, as a reusable composable lambda object.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Closes the full-size photo. */
internal object MediaViewerFullPhotoOkLabel : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(buttonScope: RowScope) {
        Text("OK")
    }
}
