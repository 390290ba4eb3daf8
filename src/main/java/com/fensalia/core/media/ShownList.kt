package com.fensalia.core.media

// Encoded entries of shown photos not yet finished, each `key|atMs`. Entries older than a
// day are pruned.
object ShownList {

    /**
     * Encoded entries to the timestamp of each key. An entry is `key|atMs`; when a key
     * appears more than once, the last one read wins. Anything unreadable is dropped.
     */
    fun parse(entries: Set<String>): Map<String, Long> {
        return entries.mapNotNull { entry ->
            val item = entry.substringBeforeLast('|', "")
            val at = entry.substringAfterLast('|', "").toLongOrNull()
            if (item.isEmpty() || at == null) null else item to at
        }.toMap()
    }

    /** The set with `key` added as noticed at `atMs`, replacing any earlier entry of the same key. */
    fun add(entries: Set<String>, key: String, atMs: Long): Set<String> =
        forget(entries, listOf(key)) + "$key|$atMs"

    /** The set with every entry for these keys removed. */
    fun forget(entries: Set<String>, keys: Collection<String>): Set<String> =
        entries.filterNotTo(mutableSetOf()) { it.substringBeforeLast('|', "") in keys.toSet() }

    /** Entries younger than a day, encoded again exactly as they came in. */
    fun prune(entries: Set<String>, now: Long): Set<String> {
        val keep = parse(entries)
            .filterValues { now - it < 86_400_000L }
            .keys
        return entries.filterTo(mutableSetOf()) {
            it.substringBeforeLast('|', "") in keep
        }
    }
}
