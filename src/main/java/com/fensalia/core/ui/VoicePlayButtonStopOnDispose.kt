package com.fensalia.core.ui

import androidx.compose.runtime.DisposableEffectResult

/** Stops any playback when the button leaves the composition. */
internal class VoicePlayButtonStopOnDispose(
    private val player: ClipPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        player.stop()
    }
}
