package com.fensalia.core.util

/**
 * Swipe Discover ordering helpers. Pure functions only, no Firestore, no UI.
 *
 * Two rules shape the deck:
 *
 * 1. the order is re-dealt every day (the seed rolls over at midnight UTC);
 * 2. within that order, anyone with a photo comes before anyone without one.
 */
object SwipeDeck {
    private const val FNV_OFFSET = -3750763034362895579L
    private const val FNV_PRIME = 1099511628211L

    /**
     * Passes stored as "uid,ms" strings. A pass hides a person for [DAYS] days and then lets
     * them show again.
     */
    object Passes {
        /** Expire when older than this, i.e. on day 31 and after. */
        const val DAYS = 30
        private const val DAY_MS = 86_400_000L

        /** Most entries kept; the oldest are dropped first. */
        const val MAX = 2000

        /** Parse a stored "uid,ms" entry. Null if it is malformed. */
        fun parse(raw: String): Pass? {
            val i = raw.lastIndexOf(',')
            if (i <= 0) return null
            val ms = raw.substring(i + 1).toLongOrNull() ?: return null
            return Pass(raw.substring(0, i), ms)
        }

        /** The stored form: uid, comma, epoch millis. */
        fun entry(uid: String, atMs: Long): String = "$uid,$atMs"

        fun isPassed(uid: String, passes2: Set<String>, oldPassed: Set<String>, nowMs: Long): Boolean =
            uid in passedSet(passes2, oldPassed, nowMs)

        /**
         * Which uids are currently passed: everything in [oldPassed], plus entries younger than
         * [DAYS]. Day 31 and after an entry shows again, with no background job needed.
         */
        fun passedSet(passes2: Set<String>, oldPassed: Set<String>, nowMs: Long): Set<String> =
            oldPassed + passes2
                .mapNotNull { parse(it) }
                .filter { nowMs - it.atMs < DAYS * DAY_MS }
                .map { it.uid }

        /**
         * Record a pass for [uid], first dropping any earlier entry for that uid and trimming
         * the set to [MAX] by dropping the oldest.
         */
        fun add(passes2: Set<String>, uid: String, nowMs: Long): Set<String> =
            (passes2.mapNotNull { parse(it) }.filter { it.uid != uid } + Pass(uid, nowMs))
                .sortedByDescending { it.atMs }
                .take(MAX)
                .map { entry(it.uid, it.atMs) }
                .toSet()

        /** Drop every entry for [uid]. */
        fun remove(passes2: Set<String>, uid: String): Set<String> =
            passes2.filter { parse(it)?.uid != uid }.toSet()

        data class Pass(val uid: String, val atMs: Long)
    }

    /** FNV-1a 64-bit hash */
    fun fnv1a64(s: String): Long {
        var h = FNV_OFFSET
        for (b in s.toByteArray(Charsets.UTF_8)) {
            h = h xor (b.toLong() and 0xff)
            h *= FNV_PRIME
        }
        return h
    }

    /**
     * The seed is the viewer's uid plus the current UTC day. Different days give different
     * orders; the same day always gives the same one, so the deck does not reshuffle as it
     * sits on screen.
     */
    fun seed(myUid: String, nowMs: Long): String = "$myUid:${Math.floorDiv(nowMs, 86_400_000L)}"

    /**
     * Put [items] in deck order.
     *
     * Photo first, then by an unsigned hash of [seed] and the uid, then by uid.
     */
    fun <T> order(
        items: List<T>,
        seed: String,
        uid: (T) -> String,
        hasPhoto: (T) -> Boolean,
    ): List<T> = items
        .sortedWith(
            compareBy<T> { !hasPhoto(it) }
                .thenBy { fnv1a64("$seed|${uid(it)}").toULong() }
                .thenBy(uid), // deterministic even if two uids ever hash the same
        )
}
