/*
 * Decodes the full picture file through LoungePictures.decodeFile with MediaPrep.MAIN_SIDE. A null
 * result comes straight from decodeFile.
 */
package com.fensalia.core.ui

import android.graphics.Bitmap
import com.fensalia.core.media.LoungePictures
import com.fensalia.core.media.MediaPrep
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class LoungeFullPictureDecode(private val file: File) : suspend (CoroutineScope) -> Bitmap? {
    override suspend fun invoke(scope: CoroutineScope): Bitmap? = LoungePictures.decodeFile(file, MediaPrep.MAIN_SIDE)
}
