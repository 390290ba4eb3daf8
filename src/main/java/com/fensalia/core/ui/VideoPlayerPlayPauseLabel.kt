/*
 * Button content that reads playing during composition, showing the pause text while playing is
 * true and the play text otherwise.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class VideoPlayerPlayPauseLabel(
    private val playing: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (playing.value) "❚❚ Pause" else "▶ Play")
    }
}
