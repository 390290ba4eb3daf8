package com.fensalia.core.util

import org.json.JSONObject

/**
 * The short note the nudity helper leaves with its scores, so a human reviewer can
 * read the suspicion without rediscovering it. Serialised as one JSON string.
 *
 * A scan that did not happen is said plainly: [err] set, [over] false and zero
 * [views] together. [parse] enforces this, so a note with an error never reads as a
 * clean pass.
 */
data class BotNote(
    /** The net that made the call. Bounded by [TAG_MAX]. */
    val tag: String,
    /** One of [LEVELS]: which of the ruleset's bans is the live concern. */
    val level: String,
    val over: Boolean,
    val ask: Boolean,
    val porn: Double,
    val hentai: Double,
    val sexy: Double,
    /** Frames looked at; 0 when [err] says there were none. */
    val views: Int,
    /** Why there are no scores: "" when there are. */
    val err: String,
) {
    fun toMap(): Map<String, Any> = mapOf(
        "v" to VERSION,
        "tag" to tag,
        "lvl" to level,
        "over" to over,
        "ask" to ask,
        "porn" to porn,
        "hentai" to hentai,
        "sexy" to sexy,
        "views" to views,
        "err" to err,
    )

    fun toJson(): String = JSONObject(toMap()).toString()

    companion object {
        const val VERSION = 1

        const val ERR_SHAPE = "shape"
        const val ERR_DECODE = "decode"
        const val ERR_FRAMES = "frames"

        const val TAG_MAX = 24

        /** Upper bound on [views] that [parse] accepts. */
        const val VIEWS_MAX = 500

        /** This version's complete vocabulary; anything outside it is refused by [parse]. */
        val LEVELS = BotLevel.values().map { it.code }
        val ERRORS = listOf("", ERR_SHAPE, ERR_DECODE, ERR_FRAMES)

        val KEYS = setOf(
            "v", "tag", "lvl", "over", "ask", "porn", "hentai", "sexy", "views", "err",
        )

        /** A score clamped to 0..1 and rounded to four places; NaN becomes 0. */
        fun score(x: Float): Double {
            if (x.isNaN()) return 0.0
            return Math.round(x.toDouble().coerceIn(0.0, 1.0) * 10_000) / 10_000.0
        }

        /** The note for a scan that never produced scores. */
        fun failed(err: String, tag: String, level: String) =
            BotNote(tag, level, false, false, 0.0, 0.0, 0.0, 0, err)

        /**
         * A stored note parsed back, or null when there is no note or it is not one
         * this reader understands.
         */
        fun fromJson(s: String?): BotNote? {
            if (s.isNullOrEmpty()) return null
            return runCatching {
                val o = JSONObject(s)
                val map = LinkedHashMap<String, Any?>()
                for (k in o.keys()) map[k] = o.get(k)
                parse(map)
            }.getOrNull()
        }

        /**
         * The reader. The key set must match [KEYS] exactly, and every check below
         * rejects the whole note:
         *  - [ask] must equal [over].
         *  - [err] must be one of [ERRORS].
         *  - a non-empty [err] requires over false and views 0.
         *  - [lvl] must be one of [LEVELS].
         */
        fun parse(raw: Any?): BotNote? {
            val o = raw as? Map<*, *> ?: return null
            if (o.keys != KEYS) return null
            if ((o["v"] as? Number)?.toDouble() != VERSION.toDouble()) return null
            val tag = o["tag"] as? String ?: return null
            if (tag.isEmpty() || tag.length > TAG_MAX) return null
            val lvl = o["lvl"] as? String ?: return null
            if (lvl !in LEVELS) return null
            val over = o["over"] as? Boolean ?: return null
            val ask = o["ask"] as? Boolean ?: return null
            if (ask != over) return null
            val porn = scoreField(o, "porn") ?: return null
            val hentai = scoreField(o, "hentai") ?: return null
            val sexy = scoreField(o, "sexy") ?: return null
            val views = when (val x = o["views"]) {
                is Int, is Long, is Short, is Byte -> (x as Number).toLong()
                else -> return null
            }
            if (views !in 0..VIEWS_MAX.toLong()) return null
            val err = o["err"] as? String ?: return null
            if (err !in ERRORS) return null
            if (err.isNotEmpty() && (over || views != 0L)) return null
            return BotNote(tag, lvl, over, ask, porn, hentai, sexy, views.toInt(), err)
        }

        private fun scoreField(o: Map<*, *>, key: String): Double? {
            val x = (o[key] as? Number)?.toDouble() ?: return null
            return x.takeIf { it in 0.0..1.0 }
        }
    }
}
