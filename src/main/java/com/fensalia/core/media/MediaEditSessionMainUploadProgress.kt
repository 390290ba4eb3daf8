/*
 * Copies each progress value into task.progress, the observable state of the upload's card.
 */
package com.fensalia.core.media

internal class MediaEditSessionMainUploadProgress(
    private val task: MediaUpload
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        task.progress = value
    }
}
