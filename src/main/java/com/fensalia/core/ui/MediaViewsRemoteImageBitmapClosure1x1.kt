package com.fensalia.core.ui

import android.graphics.Bitmap

import com.fensalia.core.media.LoungePictures

import java.io.File

import kotlinx.coroutines.CoroutineScope

internal class MediaViewsRemoteImageBitmapClosure1x1(
    private val file: File,
    private val useThumb: Boolean,
) : suspend (CoroutineScope) -> Bitmap? {
    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        return LoungePictures.decodeFile(file, if (useThumb) 480 else 2048)
    }
}
