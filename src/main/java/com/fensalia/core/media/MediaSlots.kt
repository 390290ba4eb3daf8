package com.fensalia.core.media

/** How many more files of a kind fit. */
object MediaSlots {
    fun left(max: Int, have: Int, running: Int): Int = (max - have - running).coerceAtLeast(0)
}
