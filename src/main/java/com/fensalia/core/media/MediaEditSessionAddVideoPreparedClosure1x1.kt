package com.fensalia.core.media

internal class MediaEditSessionAddVideoPreparedClosure1x1(
    private val task: MediaUpload
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        task.stage = "Shrinking the video…"
        task.progress = value
    }
}
