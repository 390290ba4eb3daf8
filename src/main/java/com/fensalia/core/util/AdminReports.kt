package com.fensalia.core.util

/**
 * Framework-free logic behind the admin office's report handling, kept apart from the dialog so
 * the rules can be tested without Firebase or a screen.
 */
object AdminReports {

    // A Lounge report target: lounge_posts/<id>. String.matches anchors the whole string, so
    // anything that is not exactly this shape is rejected.
    private val POST_PATH = Regex("lounge_posts/[A-Za-z0-9]{20}")
    // Gift ids: short, letters, digits, '_' and '-' only, no slashes, so an id can never turn
    // into a different document path.
    private val GIFT_ID = Regex("[A-Za-z0-9_-]{1,200}")

    /** The doc path a Lounge report points at, or null if it is anything else — never guessed. */
    fun loungePostPath(targetId: String): String? =
        targetId.takeIf { it.matches(POST_PATH) }

    /** Whether a gift id is safe to build a document path from at all. */
    fun giftIdOk(id: String): Boolean = id.matches(GIFT_ID)

    /**
     * The fields for putting an item back up: both report counters marked as read up to the
     * given totals, and the hide flag off.
     */
    fun keepFields(flags: Long, sflags: Long): Map<String, Any> =
        mapOf("cleared" to flags, "scleared" to sflags, "hidden" to false)

    /**
     * The state banner for a Lounge post: visibility, legal hold, open and serious report
     * counts, and whether it has a picture.
     *
     * A hidden post says "Hidden", not "removed": the post document still exists.
     *
     * The picture is only mentioned, not shown; it is viewed on the web admin page.
     */
    fun loungeState(
        hidden: Boolean,
        hold: Boolean,
        flags: Long,
        cleared: Long,
        sflags: Long,
        scleared: Long,
        hasPic: Boolean,
    ): String {
        val parts = mutableListOf(if (hidden) "Hidden" else "Showing")
        if (hold) parts += "on legal hold"
        parts += "${(flags - cleared).coerceAtLeast(0)} open report(s)"
        if (sflags > scleared) parts += "${sflags - scleared} serious"
        if (hasPic) parts += "has a picture (see it on the web admin page)"
        return parts.joinToString(" · ")
    }

    /**
     * May this item be hidden or deleted?
     *
     * Not while it is on legal hold, and not while it has unresolved serious reports.
     * Non-serious reports never block removal.
     */
    fun mayRemove(hold: Boolean, sflags: Long, scleared: Long): Boolean =
        !hold && sflags <= scleared
}
