package com.fensalia.core.media

/**
 * The per-caller daily ration on review filings.
 */
object ReviewCounter {
    const val PER_DAY = 30
    const val TOO_MANY = "You've sent as many new pictures as you can today. Try again tomorrow."
    private const val WINDOW_MS = 24 * 60 * 60 * 1000L
    data class Next(
        val count: Int,
        val newWindow: Boolean
    )
    /**
     * The next tally, or null when the ration is used up. [count] is the caller's recorded
     * filings inside the current window and [windowStartMs] when it opened (null when none).
     * A window lasts up to and including the 24-hour boundary and lapses only after it.
     */
    fun next(count: Int, windowStartMs: Long?, nowMs: Long): Next? {
        val live = windowStartMs != null && nowMs <= windowStartMs + WINDOW_MS
        if (live) {
            return if (count >= PER_DAY) null else Next(count + 1, false)
        }
        return Next(1, true)
    }

    /** The next tally for [count], decided by whether [n] opened a new window. */
    fun other(count: Int, n: Next): Next? = if (n.newWindow) next(count, 1L, 1L) else next(count, null, 0L)
}
