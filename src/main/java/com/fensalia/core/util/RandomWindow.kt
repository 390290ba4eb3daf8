package com.fensalia.core.util

import kotlin.random.Random

/**
 * The **random-window read**: pages a slice anchored at a random doc id: take up to
 * [limit] docs **after** the anchor in doc-id order, wrapping to **before** it to make
 * up the rest. Pure key math, no Firebase: the two fetches are injected.
 */
object RandomWindow {
    /** Characters a random doc-id start is drawn from. */
    private const val ID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"

    /** A fresh random starting key of 4 chars. */
    fun start(random: Random = Random.Default): String =
        buildString(4) { repeat(4) { append(ID_CHARS[random.nextInt(ID_CHARS.length)]) } }

    /**
     * The random-window page: the first [limit] docs at-or-after [start] ([from]) as the
     * head, topped up with up to [limit] minus that from before it ([before]).
     * Ordering is the caller's concern; this only slices and merges.
     */
    suspend fun <T> read(
        limit: Long,
        start: String,
        from: suspend (String, Long) -> List<T>,
        before: suspend (String, Long) -> List<T>,
    ): List<T> {
        val after = from(start, limit)
        return if (after.size >= limit) after else after + before(start, limit - after.size)
    }
}
