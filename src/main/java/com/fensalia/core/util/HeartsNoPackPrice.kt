package com.fensalia.core.util

/** Maps any pack to no text. */
internal object HeartsNoPackPrice : (Hearts.Pack) -> Void? {
    override fun invoke(it: Hearts.Pack): Void? = null
}
