package com.fensalia.core.media

import kotlin.math.min

// Size, length and bitrate rules for video uploads, kept free of platform code.
object VideoBudget {

    /** Longest clip accepted, in milliseconds. */
    const val MAX_DURATION_MS = 30_500L

    /** Short side of a video above which it must be scaled down before upload. */
    const val SHORT_SIDE = 720

    /** Ceiling on the uploaded video, in bytes. */
    const val MAX_BYTES = 12_000_000L

    /** The video bitrate first tried, 2 Mbit/s. */
    const val START_BITRATE = 2_000_000

    /** The lowest bitrate we descend to, 400 kbit/s. */
    const val MIN_BITRATE = 400_000

    /** Most compression attempts, each one lower than the last. */
    const val MAX_ATTEMPTS = 3

    /** True when the frame's short side is above SHORT_SIDE. */
    fun needsScaling(width: Int, height: Int): Boolean = min(width, height) > SHORT_SIDE

    /**
     * The next bitrate to try once an attempt produced `outputBytes`, or null when no
     * output size is known or the next bitrate would fall below MIN_BITRATE.
     *
     * The drop is prorated from what was actually written: the bitrate is scaled so the
     * output lands at 85% of MAX_BYTES, and capped at three quarters of the current bitrate.
     */
    fun lowerBitrate(bitrate: Int, outputBytes: Long): Int? {
        if (outputBytes <= 0) return null
        val proportional = (bitrate * MAX_BYTES * 85 / 100 / outputBytes).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        // Round down to a multiple of 1000.
        val next = minOf(proportional, bitrate * 3 / 4) / 1000 * 1000
        return next.takeIf { it >= MIN_BITRATE }
    }

    fun fits(bytes: Long): Boolean = bytes in 1..MAX_BYTES
    fun tooLong(durationMs: Long): Boolean = durationMs > MAX_DURATION_MS
}
