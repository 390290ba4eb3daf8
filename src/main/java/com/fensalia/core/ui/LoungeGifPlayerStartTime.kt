package com.fensalia.core.ui

/**
 * Takes the frame time as the GIF start time.
 */
internal object LoungeGifPlayerStartTime : (Long) -> Long {
    override fun invoke(now: Long): Long = now
}
