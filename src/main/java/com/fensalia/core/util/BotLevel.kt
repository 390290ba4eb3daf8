package com.fensalia.core.util

/**
 * The dial the admin turns. A level is just a name for a set of [NsfwThresholds].
 */
enum class BotLevel(val code: String, val thresholds: NsfwThresholds) {
    GENTLE("gentle", NsfwThresholds(0.85f, 0.90f, 0.95f, 1.00f)),
    NORMAL("normal", NsfwThresholds(0.60f, 0.80f, 0.80f, 1.00f)),
    STRICT("strict", NsfwThresholds(0.40f, 0.60f, 0.55f, 0.85f));

    companion object {
        /** The level used when none, or an unknown one, is set. */
        val DEFAULT = GENTLE

        fun of(code: String?): BotLevel = values().firstOrNull { it.code == code } ?: DEFAULT
    }
}
