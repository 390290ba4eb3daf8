package com.fensalia.core.util

/** Maps any pack to no text. */
internal object HeartsNoPackPrice : (Hearts.Pack) -> Nothing? {
    override fun invoke(pack: Hearts.Pack): Nothing? = null
}
