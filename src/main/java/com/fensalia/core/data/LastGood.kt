package com.fensalia.core.data

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * Remembers the last good answer per key and serves it when the fresh answer cannot be had.
 *
 * [read] returns the fresh answer and remembers it. If that fails, it serves what was last good
 * under the same key; failing that, the cached answer, and the empty answer if even that cannot
 * be had or is null. Fallback answers are never remembered. Entries stand until [forget].
 */
class LastGood<K : Any, V> {

    private val kept = ConcurrentHashMap<K, V>()

    /** A [CancellationException] from [fresh] or [cached] is re-thrown; other exceptions fall back as above. */
    suspend fun read(
        key: K,
        fresh: suspend () -> V,
        cached: suspend () -> V,
        empty: V
    ): V {
        try {
            return fresh().also { kept[key] = it }
        } catch (e: CancellationException) {
            throw e
        } catch (ignored: Exception) {
            // Fall through to what was last good.
        }
        kept[key]?.let { return it }
        return try {
            cached() ?: empty
        } catch (e: CancellationException) {
            throw e
        } catch (ignored: Throwable) {
            empty
        }
    }

    /** Drops every remembered answer. */
    fun forget() {
        kept.clear()
    }
}
