package com.fensalia.core.util

/** Newest-first on `createdAt`; an unset `createdAt` counts as the newest. */
class LoungeFeedNewestFirst : Comparator<Lounge.Post> {
    override fun compare(a: Lounge.Post, b: Lounge.Post): Int =
        compareValues(b.createdAt ?: Long.MAX_VALUE, a.createdAt ?: Long.MAX_VALUE)
}
