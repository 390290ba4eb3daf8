package com.fensalia.core.media

import com.fensalia.core.util.BotConfig
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.NudityRules
import com.fensalia.core.util.NudityScores

/**
 * What scoring one item produced. A non-empty [err] or missing [scores] means the item could
 * not be scored; [forced], when set, overrides the score rule.
 */
data class BotResult(
    val scores: NudityScores?,
    val views: Int,
    val err: String,
    val tag: String = "",
    val config: BotConfig = BotConfig.DEFAULT,
    val forced: Boolean? = null
) {
    /** The screening rule; an item that could not be scored is never over the line. */
    fun over(c: BotConfig = config): Boolean {
        val s = scores
        if (err.isNotEmpty() || s == null) return false
        return forced ?: NudityRules.over(s, c.t)
    }

    /** The note sent with the item. */
    fun note(asked: Boolean): BotNote {
        val s = scores
        if (err.isNotEmpty() || s == null) {
            return BotNote.failed(err.ifEmpty { "decode" }, tag, config.level.code)
        }
        val ov        = over()
        // An over-the-line item is only noted once a person was asked to check it.
        require(!ov || asked) { "An over-the-line picture is only sent after \"Ask a person to check\"." }
        return BotNote(
            tag     = tag,
            level   = config.level.code,
            over    = ov,
            ask     = ov,
            porn    = BotNote.score(s.porn),
            hentai  = BotNote.score(s.hentai),
            sexy    = BotNote.score(s.sexy),
            // The view count is capped at 500
            views   = views.coerceAtMost(500),
            err     = ""
        )
    }

    companion object {
        /** A result for an item that could not be scored. */
        fun failed(err: String): BotResult = BotResult(scores = null, views = 0, err = err)
    }
}
