package com.fensalia.core.media

import kotlin.math.max
import kotlin.math.min

/**
 * The size, shape and timing rules for pictures and GIFs sent to the Lounge, and the messages
 * shown when one is refused.
 */
object LoungeImage {

    /** Most bytes for the main image. */
    const val MAX_BYTES = 1_000_000

    /** Most bytes for the thumbnail. */
    const val THUMB_MAX_BYTES = 80_000

    /** Long side of the thumbnail. */
    const val THUMB_SIDE = 400

    /** Side of a view. */
    const val VIEW_SIDE = 224

    /** Longest side of the main image. */
    const val MAX_SIDE = 1600

    /** Short side from which [views] also offers the four quadrants. */
    const val QUADRANTS_FROM = 448

    const val CANT_READ = "Couldn't read that picture. Try a different one."
    const val TOO_THIN = "That picture is too long and thin for the Lounge."

    const val STILL_MAX_RATIO = 4    // Most long side to short side for a still picture.
    const val CANT_SHRINK = "Couldn't make that picture small enough. Try a different one."

    /** JPEG quality steps for the main image. */
    val QUALITIES = intArrayOf(85, 75, 65, 55)

    const val GIF_CANT_CHECK = "This GIF can't be checked. Try another one."
    const val GIF_MAX_TOTAL_MS = 15_000       // Longest animation.
    const val GIF_MAX_FRAME_MS = 3_000        // Longest single frame delay.
    const val GIF_MIN_DELAY_MS = 20           // Shortest frame delay that can be checked.
    const val GIF_MAX_FRAMES = 48             // Most frames.

    fun mainFits(size: Int): Boolean = size in 1..MAX_BYTES
    fun thumbFits(size: Int): Boolean = size in 1..THUMB_MAX_BYTES

    const val GIF_TOO_BIG = "That GIF is too big. The most is 1 MB and 800 pixels."
    const val GIF_TOO_THIN = "That GIF is too long and thin for the Lounge."
    const val GIF_TOO_LONG = "That GIF is too long for the Lounge. The most is 15 seconds, and 3 seconds a frame."

    /** Longest side of a GIF. */
    const val GIF_MAX_SIDE = 800

    /** Most long side to short side for a GIF: [GIF_RATIO_NUM] to [GIF_RATIO_DEN]. */
    const val GIF_RATIO_NUM = 3
    const val GIF_RATIO_DEN = 2

    /** The message that refuses a GIF of [bytes] bytes described by [info], or null if it may be sent. */
    fun gifProblem(bytes: Int, info: GifFrames.Info): String? {
        val edge = max(info.width, info.height); val thin = min(info.width, info.height)
        val multi = info.frames.size > 1
        return when {
            bytes > MAX_BYTES || edge > GIF_MAX_SIDE -> GIF_TOO_BIG
            thin <= 0 -> GIF_CANT_CHECK
            edge.toLong() * GIF_RATIO_DEN > thin.toLong() * GIF_RATIO_NUM -> GIF_TOO_THIN
            info.frames.isEmpty() || info.frames.size > GIF_MAX_FRAMES -> GIF_CANT_CHECK
            multi && info.frames.any { it.delayMs < GIF_MIN_DELAY_MS } -> GIF_CANT_CHECK
            multi && info.frames.any { it.delayMs > GIF_MAX_FRAME_MS } -> GIF_TOO_LONG
            multi && info.totalMs > GIF_MAX_TOTAL_MS -> GIF_TOO_LONG
            else -> null
        }
    }

    /** The moment at which frame [f] is checked: a little after it starts, at most 5 ms in. */
    fun frameCheckTime(f: GifFrames.Frame): Int = f.startMs + min(5, f.delayMs / 2)

    /** [JpegSteps.firstFit] with this class's [QUALITIES]. */
    fun <S, T> firstFit(
        maxSide: Int,
        scale: (Int) -> S,
        release: (S) -> Unit,
        encode: (S, Int) -> T?,
    ): T? = JpegSteps.firstFit(maxSide, scale, release, QUALITIES, encode)

    /** Whether a still picture has a usable shape: both sides positive, long side at most [STILL_MAX_RATIO] times the short. */
    fun stillShapeOk(width: Int, height: Int): Boolean =
        width > 0 && height > 0 && max(width, height) <= min(width, height).toLong() * STILL_MAX_RATIO

    /** A crop of the picture, in pixels. */
    data class Rect(val left: Int, val top: Int, val width: Int, val height: Int) {
        val right: Int get() = left + width
        val bottom: Int get() = top + height
    }

    /**
     * The views of a picture: the whole of it, then square crops along the long side, then, when the
     * short side is at least [QUADRANTS_FROM], the four quadrants.
     */
    fun views(width: Int, height: Int): List<Rect> {
        require(stillShapeOk(width, height)) { "Refuse this shape first" }
        val rects = mutableListOf(Rect(0, 0, width, height))
        val long = max(width, height); val short = min(width, height)
        for (offset in squareOffsets(long, short)) {
            rects += if (width >= height) Rect(offset, 0, short, short)
            else Rect(0, offset, short, short)
        }
        if (short >= QUADRANTS_FROM) {
            val lw = width / 2; val th = height / 2
            rects += Rect(0, 0, lw, th)
            rects += Rect(lw, 0, width - lw, th)
            rects += Rect(0, th, lw, height - th)
            rects += Rect(lw, th, width - lw, height - th)
        }
        return rects
    }

    /**
     * How many square crops [squareOffsets] gives: none when the long side is at most 5/4 of the short,
     * otherwise enough that neighbours are at most 3/4 of a square apart.
     */
    fun squareCount(long: Int, short: Int): Int {
        if (long * 4L <= 5L * short) return 0
        val stride = short * 3L
        return (((long - short) * 4L + stride - 1) / stride).toInt() + 1
    }

    /**
     * Start offsets along the long side of the square crops, spread evenly from 0 to long − short,
     * rounded to the nearest pixel.
     */
    fun squareOffsets(long: Int, short: Int): List<Int> {
        val n = squareCount(long, short)
        if (n == 0) return emptyList()
        val slack = (long - short).toLong()
        return (0 until n).map { i ->
            ((i * slack + (n - 1) / 2) / (n - 1)).toInt()
        }
    }
}
