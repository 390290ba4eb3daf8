/*
 * Sets the card's stage text and copies each fraction, from 0 to 1, into task.progress.
 */
package com.fensalia.core.media

internal class MediaEditSessionVideoReadProgress(
    private val task: MediaUpload
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        task.stage = "Shrinking the video…"
        task.progress = value
    }
}
