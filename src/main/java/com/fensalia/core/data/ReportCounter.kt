package com.fensalia.core.data

object ReportCounter {
    const val PER_DAY = 20

    const val TOO_MANY =
        "You've sent as many reports as you can today. If someone is in danger, call 911."

    private const val WINDOW_MS = 24 * 60 * 60 * 1000L

    data class Next(val repCount: Int, val newWindow: Boolean)

    /** [windowStartMs] null means nothing has been counted, which is the same case as
     *  a window that has elapsed: both start the count again. Returns null at the cap. */
    fun next(count: Int, windowStartMs: Long?, nowMs: Long): Next? {
        val elapsed = windowStartMs == null || nowMs > windowStartMs + WINDOW_MS
        if (elapsed) return Next(1, true)
        if (count >= PER_DAY) return null
        return Next(count + 1, false)
    }

    // Derives the next state from a previous one: a new window continues the count
    // (null at the cap), otherwise the count starts again.
    fun other(count: Int, n: Next): Next? =
        if (!n.newWindow) Next(1, true)
        else if (count >= PER_DAY) null
        else Next(count + 1, false)
}
