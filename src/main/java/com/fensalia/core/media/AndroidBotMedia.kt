/*
 * Adapts Android Bitmap to the BotMedia operations: decoding, measuring, cropping, releasing, and
 * walking the frames of a GIF or an MP4. Both frame walkers hand a suspend callback one bitmap at
 * a time and recycle it once the callback returns or throws, so a callback must not keep a frame.
 * They return false when the input cannot be read, and video can fail after some frames were
 * already delivered. Video bytes reach MediaMetadataRetriever through an in-memory
 * MediaDataSource.
 */
package com.fensalia.core.media

import android.graphics.Bitmap
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import android.os.Build
import com.fensalia.core.util.BotViews
import kotlin.math.min

/**
 * Platform [BotMedia] for Android, on [Bitmap].
 *
 * [BytesSource] hands [MediaMetadataRetriever] the video bytes directly.
 */
object AndroidBotMedia : BotMedia<Bitmap> {

    override fun decode(bytes: ByteArray): Bitmap = LoungePictures.decode(bytes)

    override fun width(p: Bitmap): Int = p.width

    override fun height(p: Bitmap): Int = p.height

    /**
     * The rectangle must lie inside p, or createBitmap throws.
     */
    override fun crop(p: Bitmap, r: LoungeImage.Rect): Bitmap =
        Bitmap.createBitmap(p, r.left, r.top, r.width, r.height)

    // Recycling here returns the pixel memory at once instead of waiting for the garbage collector.
    override fun release(p: Bitmap) {
        p.recycle()
    }

    override suspend fun gifFrames(bytes: ByteArray, each: suspend (Bitmap) -> Unit): Boolean {
        if (!GifFrames.isGif(bytes)) return false
        // A parse failure becomes a false return instead of an exception.
        val gif = runCatching { GifFrames.parse(bytes) }.getOrNull() ?: return false
        if (LoungeImage.gifProblem(bytes.size, gif) != null) return false
        // One movie serves every frame; each bitmap is recycled once it has been handed on.
        val movie = GifMovie.of(bytes, gif) ?: return false
        gif.frames.forEach { frame ->
            val bitmap = movie.frame(LoungeImage.frameCheckTime(frame))
            try {
                each(bitmap)
            } finally {
                bitmap.recycle()
            }
        }
        return true
    }

    override suspend fun videoFrames(mp4: ByteArray, each: suspend (Bitmap) -> Unit): Boolean {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(BytesSource(mp4))
            // The duration is in milliseconds; a missing or non-numeric value ends with false.
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: return false
            val times = BotViews.videoTimes(duration)
            if (times.isEmpty()) return false
            for (time in times) {
                // Frames are scaled to fit within 640 by 640.
                val frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    // Times are milliseconds while the retriever takes microseconds, hence the
                    // factor of 1000; the scaled call exists only from API 27.
                    retriever.getScaledFrameAtTime(
                        time * 1000, MediaMetadataRetriever.OPTION_CLOSEST, 640, 640,
                    )
                } else {
                    // A null frame from either branch ends the walk with false.
                    retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
                        ?.let { raw ->
                            val (w, h) = JpegSteps.fit(raw.width, raw.height, 640)
                            // The raw frame is kept when it already fits; otherwise the scaled
                            // copy replaces it and the raw one is recycled.
                            if (w == raw.width && h == raw.height) raw
                            else Bitmap.createScaledBitmap(raw, w, h, true).also { raw.recycle() }
                        }
                } ?: return false
                try {
                    each(frame)
                } finally {
                    frame.recycle()
                }
            }
            return true
        } finally {
            // runCatching keeps a failing release from replacing the result or the pending
            // exception.
            runCatching { retriever.release() }
        }
    }

    /**
     * The bytes, offered to [MediaMetadataRetriever] the way a file is offered. Reads at or past
     * the end return -1.
     */
    private class BytesSource(private val data: ByteArray) : MediaDataSource() {
        override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
            if (position >= data.size) return -1
            // With 100 bytes, position 90 and size 64, count is 10.
            val count = min(size.toLong(), data.size - position).toInt()
            // The toInt is exact because position is below data.size here.
            System.arraycopy(data, position.toInt(), buffer, offset, count)
            return count
        }

        override fun getSize(): Long = data.size.toLong()

        /**
         * Nothing to close, since the bytes are only held in memory.
         */
        override fun close() = Unit
    }
}
