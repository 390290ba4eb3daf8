package com.fensalia.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Taking a break: holding your profile back until a chosen time, or until you say you're back.
 */
object Away {

    /** The two profile collections a break can apply to. */
    const val DATING = "d_profiles"
    const val FRIENDS = "m_profiles"
    val BOTH = setOf(DATING, FRIENDS)

    const val DAY_MS = 86_400_000L

    /** The longest break, in days, that is given as a number of days. */
    const val MAX_DAYS = 8

    /** Name of the preferences store for breaks. */
    const val PREFS = "break"

    /** Two minutes, in milliseconds. */
    const val TEST_MS = 120_000L

    /** The far-future sentinel for "until you're back" — a number, not a flag, so that it means the
     *  same thing whoever reads it first. */
    const val UNTIL_BACK_MS = 4_102_444_800_000L   // 2100-01-01

    /** The four break lengths offered: three in days, and one open-ended. */
    enum class Choice(val days: Int?) {
        DAY(1), THREE_DAYS(3), WEEK(7), UNTIL_BACK(null)
    }

    fun until(choice: Choice, nowMs: Long): Long =
        choice.days?.let { nowMs + it * DAY_MS } ?: UNTIL_BACK_MS

    /** Away as of [nowMs]; a break that has already ended no longer counts. */
    fun isAway(untilMs: Long?, nowMs: Long): Boolean =
        untilMs != null && untilMs > nowMs

    fun untilBack(untilMs: Long?): Boolean = untilMs == UNTIL_BACK_MS

    /**
     * "Fri, Jun 5 at 7:30 PM" in the given zone. A new formatter is built per call, since
     * SimpleDateFormat is not thread-safe.
     */
    fun whenText(untilMs: Long, zone: TimeZone = TimeZone.getDefault()): String =
        SimpleDateFormat("EEE, MMM d 'at' h:mm a", Locale.US).apply {
            timeZone = zone
        }.format(Date(untilMs))

    /** "Fri, Jun 5" in the given zone. */
    fun dayText(untilMs: Long, zone: TimeZone = TimeZone.getDefault()): String =
        SimpleDateFormat("EEE, MMM d", Locale.US).apply {
            timeZone = zone
        }.format(Date(untilMs))

    /**
     * The "your break is over" note is due when a break has ended and the note has not yet been
     * shown for it. [shownFor] is the break end the note was last shown for, so each break is
     * noted only once.
     */
    fun overNoteDue(untilMs: Long?, nowMs: Long, shownFor: Long?): Boolean =
        untilMs != null && !isAway(untilMs, nowMs) && shownFor != untilMs

    /** The pref key under which the last shown "break is over" note is remembered for [uid]. */
    fun overKey(uid: String): String = "over_$uid"

    /** The profile collection for the given app: Mingle uses the friends collection, any other
     *  app the dating one. */
    fun collOf(app: String): String =
        if (app == "mingle") FRIENDS else DATING
}
