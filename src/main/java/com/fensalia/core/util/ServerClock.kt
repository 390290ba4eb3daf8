package com.fensalia.core.util

import kotlin.math.abs

/**
 * The server clock: the device clock plus a learned skew.
 *
 * The learned skew switches on only past [TRUST_MS] (two minutes): smaller skew is
 * treated as ordinary jitter.
 */
object ServerClock {
    /** Skew up to this is treated as zero. */
    const val TRUST_MS: Long = 120_000L

    /** The learned skew (server minus device) in milliseconds; `0` until the first
     *  [learn] beyond [TRUST_MS], or after any skew within it. */
    @Volatile var offsetMs: Long = 0L
        private set

    /** Learn the skew from a server time and the local instant it was read:
     *  the offset beyond [TRUST_MS], else `0`. */
    fun learn(serverMs: Long, localMs: Long) {
        val skew = serverMs - localMs
        offsetMs = if (abs(skew) > TRUST_MS) skew else 0L
    }

    /** "Now" on the server clock: the local instant plus the learned skew. */
    fun now(localMs: Long = System.currentTimeMillis()): Long = localMs + offsetMs

    /** Today's day index on the server clock ([Featured.dayIndex] over [now]). */
    fun today(localMs: Long = System.currentTimeMillis()): Long = Featured.dayIndex(now(localMs))
}
