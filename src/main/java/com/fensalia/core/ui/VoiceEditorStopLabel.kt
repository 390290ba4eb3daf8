/*
 * Fixed button content: a symbol followed by "Stop", with no state read, so it never changes.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The voice editor's stop button. */
internal object VoiceEditorStopLabel : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(buttonScope: RowScope) {
        Text("\u25a0 Stop")
    }
}
