package com.fensalia.core.media

internal class MediaEditSessionAddVoiceKeyClosure1x1(
    private val task: MediaUpload
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        task.progress = value
    }
}
