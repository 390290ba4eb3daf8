package com.fensalia.core.util

import kotlin.ranges.coerceAtLeast

/**
 * NSFW flag thresholds per category: a score at or above its threshold flags. [OFF] disables a check.
 */
data class NsfwThresholds(
    val porn: Float,
    val hentai: Float,
    val pornHentai: Float,
    val sexy: Float,
) {
    companion object {
        const val OFF = 1f
        const val FLOOR = 0.2f

        /** Normalizes a raw value: non-numbers and NaN give [default], >= 1 gives [OFF], the rest is raised to at least [FLOOR]. */
        fun value(raw: Any?, default: Float): Float {
            val v = (raw as? Number)?.toDouble() ?: return default
            if (v.isNaN()) return default
            return if (v >= 1.0) OFF else v.toFloat().coerceAtLeast(FLOOR)
        }

        fun isOff(t: Float): Boolean = t >= OFF
    }
}
