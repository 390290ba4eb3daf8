package com.fensalia.core.media

/**
 * The shrink ladder for JPEG encoding: a picture is scaled down side by side and, at each side,
 * encoded at falling qualities until one result fits.
 */
object JpegSteps {

    /** The smallest long side the ladder goes down to. */
    const val MIN_SIDE = 64

    val QUALITIES = intArrayOf(80, 70, 60, 50)  // JPEG quality steps, tried in order at each side.

    /** The long sides to try: [maxSide], then each one three quarters of the last, while at least [MIN_SIDE]. */
    fun sides(maxSide: Int): List<Int> =
        generateSequence(maxSide) { (it * 0.75).toInt() }.takeWhile { it >= MIN_SIDE }.toList()

    /** [width] × [height] scaled so the long edge is at most [side], keeping the shape; no side below 1. */
    fun fit(width: Int, height: Int, side: Int): Pair<Int, Int> {
        val longEdge = maxOf(width, height)
        if (longEdge <= side) return width to height
        val scale = side.toFloat() / longEdge
        return (width * scale).toInt().coerceAtLeast(1) to (height * scale).toInt().coerceAtLeast(1)
    }

    /** Length of the Base64 text for [bytes] bytes, padding included. */
    fun base64Length(bytes: Int): Int = (bytes + 2) / 3 * 4

    /**
     * Walks the sides, outermost, and the qualities within each side; returns the first non-null
     * result of [encode], or null when nothing fits. Every scaled source from [scale] is handed to
     * [release] once it has been tried.
     */
    fun <S, T> firstFit(
        maxSide: Int,
        scale: (Int) -> S,
        release: (S) -> Unit,
        qualities: IntArray = QUALITIES,
        encode: (S, Int) -> T?,
    ): T? {
        for (side in sides(maxSide)) {
            val bitmap = scale(side)
            try {
                for (q in qualities) encode(bitmap, q)?.let { return it }
            } finally {
                release(bitmap)
            }
        }
        return null
    }
}
