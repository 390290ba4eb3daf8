package com.fensalia.core.ui

import androidx.compose.runtime.DisposableEffectResult

import com.fensalia.core.media.VoiceRecorder

class MediaViewsVoiceEditorInvokeInlinedOnDisposeClosure1x1(
    private val recorder: VoiceRecorder,
) : DisposableEffectResult {
    override fun dispose() {
        recorder.cancel()
    }
}
