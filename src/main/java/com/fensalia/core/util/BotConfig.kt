package com.fensalia.core.util

/**
 * The admin's Bots page settings, as the app reads them: a level, its thresholds, and
 * [showAtOnce].
 */
data class BotConfig(
    val level: BotLevel,
    val t: NsfwThresholds,
    val showAtOnce: Boolean = false,
) {
    companion object {
        val DEFAULT = BotConfig(BotLevel.DEFAULT, BotLevel.DEFAULT.thresholds)

        /**
         * Reads the settings document. A missing document gives [DEFAULT]; a missing or unusable
         * threshold falls back to the level's own value.
         */
        fun parse(data: Map<String, Any>?): BotConfig {
            if (data == null) return DEFAULT
            val level = BotLevel.of(data["level"] as? String)
            val base = level.thresholds
            return BotConfig(
                level,
                NsfwThresholds(
                    NsfwThresholds.value(data["porn"], base.porn),
                    NsfwThresholds.value(data["hentai"], base.hentai),
                    NsfwThresholds.value(data["pornHentai"], base.pornHentai),
                    NsfwThresholds.value(data["sexy"], base.sexy),
                ),
                data["showAtOnce"] == true,
            )
        }
    }
}
