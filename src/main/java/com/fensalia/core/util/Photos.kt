package com.fensalia.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.util.Base64
import com.fensalia.core.media.JpegSteps
import java.io.ByteArrayOutputStream
import kotlin.math.max

/** Loads, shrinks and encodes photos. */
object Photos {

    /** The largest a profile photo may be once it is base64 text. */
    const val PROFILE_MAX_CHARS = 90_000

    /**
     * Loads an image from a content [uri], scaled down so its long edge is at most [maxSide] px,
     * and returns it as a Bitmap (or null on failure).
     * On API 28+ ImageDecoder reads the photo at the reduced size; older versions decode at half resolution.
     */
    fun load(context: Context, uri: Uri, maxSide: Int = 1280): Bitmap? = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val src = ImageDecoder.createSource(context.contentResolver, uri)
            ImageDecoder.decodeBitmap(src) { decoder, info, _ ->
                val size = info.size
                val scale = maxSide.toFloat() / max(size.width, size.height)
                if (scale < 1f) {
                    decoder.setTargetSize((size.width * scale).toInt(), (size.height * scale).toInt())
                }
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        } else {
            @Suppress("DEPRECATION")
            context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, BitmapFactory.Options().apply { inSampleSize = 2 })
            }
        }
    }.getOrNull()

    /**
     * Compresses [bitmap] to JPEG no longer than [maxChars] once base64-encoded, starting from an edge of
     * [maxSide] px. Returns "" on failure.
     */
    fun toBase64(bitmap: Bitmap, maxSide: Int, maxChars: Int): String =
        compressToFit(bitmap, maxSide) { JpegSteps.base64Length(it.size) <= maxChars }?.let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        } ?: ""

    /**
     * Compresses [bitmap] to JPEG no longer than [maxBytes], or null when no step fits.
     */
    fun toJpeg(bitmap: Bitmap, maxSide: Int, maxBytes: Int): ByteArray? =
        compressToFit(bitmap, maxSide) { it.size <= maxBytes }

    /**
     * Steps through edge sizes and JPEG qualities and returns the first encoding that [fits].
     */
    private fun compressToFit(
        bitmap: Bitmap,
        maxSide: Int,
        fits: (ByteArray) -> Boolean,
    ): ByteArray? =
        JpegSteps.firstFit<Bitmap, ByteArray>(
            maxSide = maxSide,
            // Reuses the source bitmap when it already has the fitted size.
            scale = { edge ->
                val (w, h) = JpegSteps.fit(bitmap.width, bitmap.height, edge)
                if (w == bitmap.width && h == bitmap.height) bitmap
                else Bitmap.createScaledBitmap(bitmap, w, h, true)
            },
            // Frees scaled copies, never the source bitmap.
            release = { if (it !== bitmap) it.recycle() },
            encode = { b, quality ->
                val out = ByteArrayOutputStream()
                b.compress(Bitmap.CompressFormat.JPEG, quality, out)
                out.toByteArray().takeIf(fits)
            },
        )

    /** Decodes a base64 image string back into a Bitmap (or null). */
    fun decode(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        return runCatching {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull()
    }
}
