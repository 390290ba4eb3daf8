package com.fensalia.core.media

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Movie

/**
 * An animated GIF decoded by `android.graphics.Movie`, drawn one frame at a time.
 * Drawing is synchronized because [movie] keeps its current time as mutable state.
 */
class GifMovie private constructor(
    private val movie: Movie,
    val width: Int,
    val height: Int,
    val durationMs: Int,
) {

    /** The frame at [ms] as a new ARGB bitmap. */
    @Synchronized
    fun frame(ms: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawInto(bitmap, ms)
        return bitmap
    }

    /** Draws the frame at [ms] into [target], after clearing it to opaque white. */
    @Synchronized
    fun drawInto(target: Bitmap, ms: Int) {
        target.eraseColor(-1)  // opaque white
        movie.setTime(ms)
        movie.draw(Canvas(target), 0f, 0f)
    }

    companion object {
        /**
         * Decodes [bytes] with `Movie`, or returns null if decoding fails or the result disagrees with
         * the parsed [info]: a different size, or, for an animation, a different total duration.
         */
        fun of(bytes: ByteArray, info: GifFrames.Info): GifMovie? {
            val movie = try {
                Movie.decodeByteArray(bytes, 0, bytes.size)
            } catch (e: Throwable) {
                null
            } ?: return null
            if (movie.width() != info.width || movie.height() != info.height) return null
            if (info.frames.size > 1 && movie.duration() != info.totalMs) return null
            return GifMovie(movie, movie.width(), movie.height(), movie.duration())
        }
    }
}
