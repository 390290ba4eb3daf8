package com.fensalia.core.util

/**
 * Tiny in-memory cache for a nearby result set. A cached value is reused while the owner and
 * radius match, the snapshot is younger than [ttlMs], and the viewer's center stays within
 * [movedKm] km of where the snapshot was taken.
 *
 * [clear] drops the cached value. [update] patches the cached value in place and is a no-op
 * when nothing is cached or it belongs to another owner.
 */
class NearbyCache<T>(
    private val ttlMs: Long = TTL_MS,
    private val movedKm: Double = MOVED_KM,
) {
    private class Entry<T>(
        val owner: String,
        val radiusKm: Double,
        val lat: Double,
        val lng: Double,
        val at: Long,
        var value: T,
    )

    private var entry: Entry<T>? = null

    /** [now] is the current time in epoch ms. */
    @Synchronized
    fun get(owner: String, radiusKm: Double, lat: Double, lng: Double, now: Long): T? {
        val e = entry ?: return null
        if (e.owner != owner || e.radiusKm != radiusKm) return null
        if (now < e.at || now - e.at >= ttlMs) return null
        if (Geo.distanceKm(lat, lng, e.lat, e.lng) > movedKm) return null
        return e.value
    }

    @Synchronized
    fun put(owner: String, radiusKm: Double, lat: Double, lng: Double, now: Long, value: T) {
        entry = Entry(owner, radiusKm, lat, lng, now, value)
    }

    /** In-place patch of the cached value (no-op if empty / owned by someone else). */
    @Synchronized
    fun update(owner: String, change: (T) -> T) {
        entry?.takeIf { it.owner == owner }?.let { it.value = change(it.value) }
    }

    /** Drop everything. */
    @Synchronized
    fun clear() {
        entry = null
    }

    companion object {
        /** Staleness bound: 10 min. */
        const val TTL_MS = 10 * 60 * 1000L

        /** Re-fetch once the viewer has moved more than 2 km. */
        const val MOVED_KM = 2.0
    }
}
