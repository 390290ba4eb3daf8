/*
 * Returned from a DisposableEffect so the recorder is cancelled when the effect leaves the
 * composition.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.DisposableEffectResult

import com.fensalia.core.media.VoiceRecorder

class VoiceEditorCancelOnDispose(
    private val recorder: VoiceRecorder,
) : DisposableEffectResult {
    override fun dispose() {
        recorder.cancel()
    }
}
