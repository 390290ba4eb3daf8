package com.fensalia.core.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableIntState
import com.fensalia.core.media.GifMovie

/**
 * Draws the GIF frame for the given frame time and bumps the tick, returning its previous value.
 */
internal class LoungeGifPlayerDrawFrame(
    private val movie: GifMovie,
    private val start: Long,
    private val frame: Bitmap,
    private val tick: MutableIntState,
) : (Long) -> Int {
    override fun invoke(now: Long): Int {
        val time: Int = if (movie.durationMs > 0) ((now - start) % movie.durationMs).toInt() else 0
        movie.drawInto(frame, time)
        val seen = tick.intValue
        tick.intValue = seen + 1
        return seen
    }
}
