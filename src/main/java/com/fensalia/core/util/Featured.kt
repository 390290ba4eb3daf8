package com.fensalia.core.util

object Featured {

    /** Day and week indexes are plain divisions of epoch millis, not calendar dates. */
    const val DAY_MS = 24L * 60 * 60 * 1000

    /** Weeks are counted from the epoch in fixed 7-day blocks. */
    const val WEEK_MS = 7 * DAY_MS

    /** Minimum views this week for a candidate to be picked. */
    const val MIN_VIEWS: Long = 3

    const val MAX_SHOWN = 5

    /** Opened-from source whose opens are not counted as views. */
    const val FROM_VIP = "vip"

    fun dayIndex(epochMillis: Long): Long = Math.floorDiv(epochMillis, DAY_MS)

    fun weekIndex(epochMillis: Long): Long = Math.floorDiv(epochMillis, WEEK_MS)

    /** Expiry at the start of the second day after [day]. */
    fun seenExpireAtMillis(day: Long): Long = (day + 2) * DAY_MS

    data class ViewWrite(val day: Long, val viewsWeek: Long, val viewsWeekIdx: Long) {
        val expireAtMillis: Long get() = seenExpireAtMillis(day)
    }

    fun countsAsView(
        viewerUid: String,
        profileUid: String,
        hidden: Boolean,
        openedFrom: String?
    ): Boolean =
        profileUid.isNotEmpty() &&
            profileUid != viewerUid &&
            !hidden &&
            openedFrom != FROM_VIP

    fun seenPruneDue(lastPrunedDay: Long?, today: Long): Boolean =
        lastPrunedDay == null || lastPrunedDay != today

    data class Stats(
        val viewsWeek: Long,
        val viewsWeekIdx: Long,
        val featuredOk: Boolean = true,
        val hasPhoto: Boolean = true
    )

    fun viewsInWeek(viewsWeek: Long, viewsWeekIdx: Long, week: Long): Long =
        if (viewsWeekIdx == week) viewsWeek.coerceAtLeast(0) else 0

    /** Values to store for a counted view: the day, the incremented weekly count and the week index. */
    fun viewWrite(viewsWeek: Long, viewsWeekIdx: Long, nowMillis: Long): ViewWrite {
        val w = weekIndex(nowMillis)
        return ViewWrite(dayIndex(nowMillis), viewsInWeek(viewsWeek, viewsWeekIdx, w) + 1, w)
    }

    fun <T> pick(candidates: List<T>, nowMillis: Long, stats: (T) -> Stats): List<Pick<T>> {
        val w = weekIndex(nowMillis)
        return candidates.asSequence()
            .map { it to stats(it) }
            .filter { (_, s) -> s.featuredOk && s.hasPhoto }
            .map { (c, s) -> Pick(c, viewsInWeek(s.viewsWeek, s.viewsWeekIdx, w)) }
            .filter { it.views >= MIN_VIEWS }
            .sortedByDescending { it.views }
            .take(MAX_SHOWN)
            .toList()
    }

    /** A picked candidate with its views in the current week. */
    data class Pick<T>(val item: T, val views: Long)

    fun viewsText(views: Long): String =
        "🔥 $views " + (if (views == 1L) "view" else "views") + " this week"
}
