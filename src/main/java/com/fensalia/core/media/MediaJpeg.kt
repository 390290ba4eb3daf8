package com.fensalia.core.media

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.ByteArrayOutputStream

/**
 * JPEG encoder for owner-media uploads. Scales down only, never up.
 */
public object MediaJpeg {

    /** First JPEG that fits maxSide and maxBytes, or null if none does. */
    public fun jpeg(
        bitmap: Bitmap, maxSide: Int, maxBytes: Int,
    ): ByteArray? = LoungeImage.firstFit(
        maxSide,
        { side: Int -> bitmap.scaledToSide(side) },
        { scaled: Bitmap -> if (scaled !== bitmap) scaled.recycle() },
        { scaled: Bitmap, quality: Int -> scaled.jpeg(quality).takeIf { it.size <= maxBytes } },
    )

    /** Proportional shrink to fit side. Never enlarges. */
    private fun Bitmap.scaledToSide(side: Int): Bitmap {
        val (ow, oh) = JpegSteps.fit(width, height, side)
        if (ow == width && oh == height) return this
        return Bitmap.createScaledBitmap(this, ow, oh, true)
    }

    /** JPEG can't carry alpha: flatten on white first. */
    private fun Bitmap.jpeg(quality: Int): ByteArray {
        val flat = if (hasAlpha()) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { out ->
                val canvas = Canvas(out)
                canvas.drawColor(-0x1)
                canvas.drawBitmap(this, 0f, 0f, null)
            }
        } else this
        try {
            return ByteArrayOutputStream().apply {
                flat.compress(Bitmap.CompressFormat.JPEG, quality, this)
            }.toByteArray()
        } finally {
            if (flat !== this) flat.recycle()
        }
    }
}
