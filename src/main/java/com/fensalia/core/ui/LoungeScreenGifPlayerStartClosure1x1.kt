package com.fensalia.core.ui

/**
 * Takes the frame time as the GIF start time.
 */
internal object LoungeScreenGifPlayerStartClosure1x1 : (Long) -> Long {
    override fun invoke(now: Long): Long = now
}
