package com.fensalia.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The rule for changing your group (Woman / Man / Non-binary).
 * You may change it only once every [DAYS] days, and never while you
 * hold an active or on-hold VIP spot in the group you are about to leave.
 */
object GroupChange {

    /** The group labels a change may switch to. */
    val GROUPS = listOf("WOMAN", "MAN", "NONBINARY")

    /** How long a normal group change is locked for, in days. */
    const val DAYS = 90

    const val DAY_MS = 24L * 60 * 60 * 1000

    /** How long a normal group change is locked for, in milliseconds. */
    const val WAIT_MS = DAYS * DAY_MS

    /** Field that stores the time of the last group change. */
    const val FIELD = "genderChangedAt"

    /** The collection whose doc holds [FIELD]. */
    const val COLLECTION = "accounts"

    /** Shown when nothing locks the group. */
    const val OPEN = "You can change this once every 90 days. Your matches and chats stay."

    /** A VIP spot in the group being left is still on hold. */
    const val ON_HOLD = "You can't change your group while your VIP spot is on hold."

    /** The switch was refused, so nothing was saved. */
    const val REFUSED = "Your group can't be changed right now, so nothing was saved."

    /**
     * Everything in the way of a change right now. [againAt] is when
     * the 90-day wait ends; [vipUntil] is the end of an active VIP
     * spot in the current group; [onHold] is a spot on hold.
     */
    data class Lock(val againAt: Long?, val vipUntil: Long?, val onHold: Boolean) {
        val locked: Boolean get() = againAt != null || vipUntil != null || onHold
    }

    /** When the next change is allowed, or null when there is no prior change. */
    fun nextAt(changedAtMillis: Long?): Long? = changedAtMillis?.plus(WAIT_MS)

    /**
     * The latest time a VIP spot bought in [group] by [uid] stays
     * active, or null. A spot that ran out on its own no longer
     * blocks, and one paid for a *different* group never does.
     */
    fun vipUntil(slots: List<Vip.Slot>, uid: String, group: String, nowMillis: Long): Long? =
        slots.filter { it.uid == uid && it.gender == group && Vip.isActive(it, nowMillis) }
            .maxOfOrNull { it.untilMillis }

    /** Bundle the raw facts into a single lock; an unsaved profile is never locked. */
    fun lock(
        saved: Boolean,
        changedAtMillis: Long?,
        nowMillis: Long,
        vipUntilMillis: Long? = null,
        onHold: Boolean = false,
    ): Lock {
        if (!saved) return OPEN_LOCK
        val next = nextAt(changedAtMillis)
        return Lock(
            againAt = next?.takeIf { nowMillis < it },
            vipUntil = vipUntilMillis?.takeIf { it > nowMillis },
            onHold = onHold,
        )
    }

    /**
     * Would changing from [from] to [to] actually change the group?
     * Null [from] (group not loaded yet), same-group saves and labels
     * outside [GROUPS] are never a change.
     */
    fun changes(from: String?, to: String): Boolean = from != null && to != from && to in GROUPS

    /** "Aug 16, 2026". */
    fun dateText(millis: Long, zone: TimeZone = TimeZone.getDefault()): String =
        SimpleDateFormat("MMM d, yyyy", Locale.US).apply { timeZone = zone }.format(Date(millis))

    /** "You can change your group again on Aug 16, 2026." */
    fun againText(atMillis: Long, zone: TimeZone = TimeZone.getDefault()): String =
        "You can change your group again on ${dateText(atMillis, zone)}."

    fun vipText(untilMillis: Long, zone: TimeZone = TimeZone.getDefault()): String =
        "You have a VIP spot until ${dateText(untilMillis, zone)}. " +
            "You can change your group after it ends."

    /** The date a change saved at [nowMillis] would allow the next one. */
    fun afterSaveText(nowMillis: Long, zone: TimeZone = TimeZone.getDefault()): String =
        "After you save, you can change it again on ${dateText(nowMillis + WAIT_MS, zone)}."

    /** The lines to show, most important first. */
    fun lines(lock: Lock, zone: TimeZone = TimeZone.getDefault()): List<String> =
        if (!lock.locked) listOf(OPEN)
        else listOfNotNull(
            lock.againAt?.let { againText(it, zone) },
            lock.vipUntil?.let { vipText(it, zone) },
            ON_HOLD.takeIf { lock.onHold },
        )

    val OPEN_LOCK = Lock(null, null, false)
}
