package com.fensalia.core.util

import com.fensalia.core.media.BotDebug

/**
 * The bot's **show line**.
 *
 * **A post shows at once iff every gate passes; anything short HOLDS.**
 *
 * Thresholds: `porn < 0.4 && hentai < 0.45 && porn + hentai < 0.55 && sexy < 0.6`:
 *  - **tag:** the detector tag must be in [TAGS].
 *  - **err:** a non-empty `err` forces hold.
 *  - **editions/kinds:** only `play` + `mingle` editions and `main` + `photo` kinds.
 *  - **views:** `views >= 1`.
 *  - **over:** a note marked `over` holds.
 *  - **holdBack:** a local-device flag ([BotDebug.holdBack]) that holds every post.
 */

object ShowLine {
    val TAGS = listOf("gm-mnv2-224-3") // the detector tags the thresholds apply to
    // ── retention windows.
    const val KEEP_DAYS = 30 // the lock window, in days.
    const val ADD_HOURS = 24 // the add grace, in hours.
    const val KEEP_MS = KEEP_DAYS * 24L * 3_600_000L // = 30 days, in milliseconds.
    const val ADD_MS = ADD_HOURS * 3_600_000L // = 24 hours, in milliseconds.
    const val PER_DAY = 10
    const val PORN = 0.4
    const val HENTAI = 0.45
    const val PORN_HENTAI = 0.55
    const val SEXY = 0.6

    private val EDITIONS = setOf("play", "mingle")
    private val KINDS = setOf("main", "photo")

    /** Whole days since the epoch for [ms], floored. */
    fun day(ms: Long): Long = Math.floorDiv(ms, 86_400_000L)

    /** Whether [note] passes every score, tag, err, views and over gate. */
    fun under(note: BotNote): Boolean =
        !note.over && note.err.isEmpty() && note.views >= 1 &&
            note.tag in TAGS && note.porn < PORN && note.hentai < HENTAI &&
            (note.porn + note.hentai) < PORN_HENTAI && note.sexy < SEXY

    /** `holdBack` is the local-device flag ([BotDebug.holdBack]). */
    fun showsAtOnce(
        note: BotNote?,
        config: BotConfig,
        ed: String,
        kind: String,
        holdBack: Boolean = BotDebug.holdBack,
    ): Boolean = note != null && config.showAtOnce && ed in EDITIONS && kind in KINDS &&
        !holdBack && under(note)
}
