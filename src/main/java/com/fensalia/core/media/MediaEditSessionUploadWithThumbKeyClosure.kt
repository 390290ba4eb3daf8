package com.fensalia.core.media

internal class MediaEditSessionUploadWithThumbKeyClosure(
    private val task: MediaUpload
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        task.progress = value
    }
}
