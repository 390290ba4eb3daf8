package com.fensalia.core.media

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.fensalia.core.util.Photos
import java.io.ByteArrayOutputStream

/** Makes a picked photo or video ready to upload: the file and its thumbnail. */
object MediaPrep {

    /** The file to upload and its thumbnail (null when none could be made). */
    class Prepared(val main: ByteArray, val thumb: ByteArray?)

    const val MAIN_SIDE = 2048
    const val THUMB_SIDE = 480

    fun photo(context: Context, uri: Uri): Prepared {
        val bitmap = Photos.load(context, uri, MAIN_SIDE) ?: throw MediaException("Couldn't read that photo.")
        val main = MediaJpeg.jpeg(bitmap, MAIN_SIDE, MediaKind.PHOTO.maxBytes)
            ?: throw MediaException("Couldn't make that photo small enough.")
        return Prepared(main, thumbOf(bitmap))
    }

    /** The video as picked, read with [onProgress] from 0 to 1, with its first frame as the thumbnail. */
    fun video(context: Context, uri: Uri, onProgress: (Float) -> Unit): Prepared {
        val size = context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        if (size > MediaKind.VIDEO.maxBytes) throw MediaException("That video is too big. Try a shorter one.")
        val out = ByteArrayOutputStream()
        context.contentResolver.openInputStream(uri)?.use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                if (out.size() > MediaKind.VIDEO.maxBytes) throw MediaException("That video is too big. Try a shorter one.")
                if (size > 0) onProgress(out.size().toFloat() / size)
            }
        } ?: throw MediaException("Couldn't read that video.")
        onProgress(1f)
        val poster = runCatching {
            MediaMetadataRetriever().run {
                try { setDataSource(context, uri); getFrameAtTime(0) } finally { release() }
            }
        }.getOrNull()
        return Prepared(out.toByteArray(), poster?.let { thumbOf(it) })
    }

    private fun thumbOf(bitmap: Bitmap): ByteArray? = MediaJpeg.jpeg(bitmap, THUMB_SIDE, MediaKeys.THUMB_MAX_BYTES)
}
