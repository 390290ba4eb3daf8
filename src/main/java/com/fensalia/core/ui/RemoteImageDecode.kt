/*
 * Decode step that RemoteImage runs on the IO dispatcher; it decodes the fetched file at
 * THUMB_SIDE when useThumb is set and at MAIN_SIDE otherwise.
 */
package com.fensalia.core.ui

import android.graphics.Bitmap

import com.fensalia.core.media.LoungePictures
import com.fensalia.core.media.MediaPrep

import java.io.File

import kotlinx.coroutines.CoroutineScope

internal class RemoteImageDecode(
    private val file: File,
    private val useThumb: Boolean,
) : suspend (CoroutineScope) -> Bitmap? {
    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        return LoungePictures.decodeFile(file, if (useThumb) MediaPrep.THUMB_SIDE else MediaPrep.MAIN_SIDE)
    }
}
