package com.fensalia.core.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.fensalia.core.util.Photos
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decoding pictures, and making a picked picture ready for the Lounge under [LoungeImage]'s rules. */
object LoungePictures {

    /** What is sent for a picture: its bytes and type, the thumbnail, and the bot's result (null without a bot). */
    class Prepared(val bytes: ByteArray, val contentType: String, val thumb: ByteArray, val check: BotResult?)

    /** The whole picture; throws when the bytes are not one. */
    fun decode(bytes: ByteArray): Bitmap =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw MediaException(LoungeImage.CANT_READ)

    /** A file decoded at the power-of-two size nearest above [maxSide] on its long side, or null. */
    fun decodeFile(file: File, maxSide: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        return BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** Reads the picture at [uri]: a GIF as it is, a still shrunk to JPEG; both with a thumbnail, checked by [bot]. */
    suspend fun prepare(context: Context, uri: Uri, bot: PictureBot?): Prepared = withContext(Dispatchers.IO) {
        val raw = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw MediaException(LoungeImage.CANT_READ)
        if (GifFrames.isGif(raw)) {
            val info = runCatching { GifFrames.parse(raw) }.getOrNull() ?: throw MediaException(LoungeImage.GIF_CANT_CHECK)
            LoungeImage.gifProblem(raw.size, info)?.let { throw MediaException(it) }
            val thumb = jpeg(decode(raw), LoungeImage.THUMB_SIDE, LoungeImage.THUMB_MAX_BYTES)
            Prepared(raw, "image/gif", thumb, bot?.gif(raw, thumb))
        } else {
            val still = Photos.load(context, uri, LoungeImage.MAX_SIDE) ?: throw MediaException(LoungeImage.CANT_READ)
            if (!LoungeImage.stillShapeOk(still.width, still.height)) throw MediaException(LoungeImage.TOO_THIN)
            val thumb = jpeg(still, LoungeImage.THUMB_SIDE, LoungeImage.THUMB_MAX_BYTES)
            val main = jpeg(still, LoungeImage.MAX_SIDE, LoungeImage.MAX_BYTES)
            Prepared(main, "image/jpeg", thumb, bot?.still(main, thumb))
        }
    }

    private fun jpeg(bitmap: Bitmap, side: Int, maxBytes: Int): ByteArray =
        MediaJpeg.jpeg(bitmap, side, maxBytes) ?: throw MediaException(LoungeImage.CANT_SHRINK)
}
