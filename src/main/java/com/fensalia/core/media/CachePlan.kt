package com.fensalia.core.media

/** LRU eviction against a byte budget - pure, no I/O. */
object CachePlan {
    /** One cached item: name, size, and last-use stamp (larger = more recent). */
    data class Entry(val name: String, val bytes: Long, val lastUsed: Long)

    /** Which entries to drop, least recent first, so the total ends within [capBytes]. */
    fun evict(entries: List<Entry>, capBytes: Long, keep: String? = null): List<String> {
        var total = entries.sumOf { it.bytes }
        val drop = mutableListOf<String>()
        for (e in entries.sortedBy { it.lastUsed }) {
            if (total <= capBytes) break
            if (e.name == keep) continue     // the kept entry is never evicted
            drop += e.name
            total -= e.bytes
        }
        return drop
    }
}
