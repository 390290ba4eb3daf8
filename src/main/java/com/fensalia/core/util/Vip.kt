package com.fensalia.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Exclusive VIP spots, split up per GENDER (Woman / Man / Nonbinary) with up to 3 spots each
 * ("Woman #1", "Man #2", "Nonbinary #3"). Each spot is held separately for a number of days.
 *
 * Matching everywhere is CASE-SENSITIVE, always by the GENDER id (never a message label), and
 * raw rows are validated by [slotOf]: a bad row is dropped instead of breaking the whole list.
 *
 * This object never touches a screen or the network.
 */
object Vip {

    const val COMING_SOON = "Coming soon."

    /** The genders that get their own VIP spots.
     *  Row ids look like "<Gender>_<rank>", e.g. "WOMAN_1". */
    val GENDERS = listOf("WOMAN", "MAN", "NONBINARY")

    /** VIP spot ranks per Gender. */
    val RANKS = 1..3

    fun slotId(gender: String, rank: Int) = "${gender}_$rank"

    /** One VIP offer for a rank: its price and where the spot stands. */
    data class Offer(val rank: Int, val priceDollars: Int, val status: Status)

    const val DAYS = 30
    /** Longest [grantDays] accepts. */
    const val MAX_DAYS = 31

    const val DAY_MS = 24L * 60 * 60 * 1_000L

    /** Price for each rank: #1 $20, #2 $10, #3 $5, anything else 0. */
    fun priceDollars(rank: Int): Int = when (rank) {
        1 -> 20
        2 -> 10
        3 -> 5
        else -> 0
    }

    /** One VIP spot. */
    data class Slot(
        /** Which Gender this spot belongs to, a Gender id (e.g. "WOMAN"). */
        val gender: String,
        val rank: Int,
        /** Holder's uid. */
        val uid: String,
        val sinceMillis: Long,
        val untilMillis: Long,
        /** Where it came from: "hearts", "play", or "admin" (gift/manual). */
        val source: String = "admin",
    ) {
        /** Document id "<Gender>_<rank>" (e.g. "WOMAN_2"). */
        val id: String get() = slotId(gender, rank)
    }

    /** The three states a spot can be in. */
    sealed class Status {
        /** Nobody holds it (or it expired). */
        object Available : Status()
        /** Held by someone else. */
        data class Taken(val untilMillis: Long) : Status()
        /** Held by you. */
        data class Yours(val untilMillis: Long) : Status()
    }

    /** The VIP badge text for the [rank] spot, e.g. "VIP #1". */
    fun badge(rank: Int): String = "VIP #$rank"

    /** This slot was bought with Hearts. */
    fun boughtWithHearts(slot: Slot): Boolean = slot.source == "hearts"

    /** Where a spot came from, as readable text: bought with Hearts, bought (Play), or given free. */
    fun sourceText(source: String): String = when (source) {
        "hearts" -> "bought with hearts"
        "play" -> "bought"
        else -> "given free"
    }

    /** A Gender's name for a section header: WOMAN → "Women", MAN → "Men", NONBINARY → "Nonbinary". */
    fun groupLabel(gender: String): String = when (gender) {
        "WOMAN" -> "Women"
        "MAN" -> "Men"
        "NONBINARY" -> "Nonbinary"
        else -> gender
    }

    /** A Gender's PLURAL labels: WOMAN → "women", MAN → "men", NONBINARY → "nonbinary people". */
    fun peopleText(gender: String): String = when (gender) {
        "WOMAN" -> "women"
        "MAN" -> "men"
        "NONBINARY" -> "nonbinary people"
        else -> gender.lowercase()
    }

    /**
     * Turns a raw slot row from the server into a [Slot], but only if it's sane. A row counts only
     * when [gender] is a known Gender, [rank] is 1..3, the holder's [uid] isn't empty, an expiry is
     * present and [id] matches the row's fields. Returns null for a bad row.
     */
    fun slotOf(
        id: String,
        gender: String?, rank: Long?, uid: String?, sinceMillis: Long?,
        untilMillis: Long?, source: String?,
    ): Slot? {
        if (gender !in GENDERS || rank == null || rank !in RANKS.let { it.first.toLong()..it.last.toLong() }) return null
        if (uid.isNullOrEmpty() || untilMillis == null) return null
        val slot = Slot(gender!!, rank.toInt(), uid, sinceMillis ?: 0L, untilMillis, source ?: "")
        return slot.takeIf { it.id == id } // the doc id must agree with its fields
    }

    /** A claim is live while its expiry is still in the future. */
    fun isActive(slot: Slot, nowMillis: Long): Boolean = slot.untilMillis > nowMillis

    /**
     * The slots the viewer is allowed to see, sorted by Gender and then by rank.
     * All tests are case-sensitive:
     *  - ONLY active claims (not expired),
     *  - only UNBLOCKED profiles: nobody blocked by the viewer and nobody who blocked the viewer,
     *  - nobody the viewer hid (iHid) and nobody who hid from the viewer (hidFromMe).
     */
    fun toLoad(slots: List<Slot>, nowMillis: Long, viewer: Viewer): List<Slot> =
        slots
            .asSequence()
            .filter { isActive(it, nowMillis) && it.uid !in viewer.blocked }
            .filter { it.uid !in viewer.blockedBy }
            .filter { it.uid !in viewer.iHid && it.uid !in viewer.hidFromMe }
            // one entry per person per Gender: the first one in the input wins.
            .distinctBy { it.gender to it.uid }
            .sortedWith(compareBy<Slot> { it.gender }.thenBy { it.rank })
            .toList()

    /** One Gender's section: the spots that Gender shows. */
    data class Group<T>(val gender: String, val spots: List<Shown<T>>) {
        /** VIP #1 Featured, or null if that spot is empty. */
        val first: Shown<T>? get() = spots.firstOrNull { it.slot.rank == 1 }
        /** The rest of the spots (every rank but #1). */
        val others: List<Shown<T>> get() = spots.filter { it.slot.rank != 1 }
    }

    /** What this file needs to know about one profile. The caller maps its own profile into this
     *  (only the fields it already syncs), so this file never reads any other data. */
    data class Holder(
        val gender: String,
        val age: Int,
        val hidden: Boolean,
        val visible: Boolean = true,
        val seeking: Collection<String>? = null,
        val away: Boolean = false,
    )

    /** Facts about the viewer that decide who can be shown, including the 4 privacy lists. */
    data class Viewer(
        val uid: String,
        val seeking: Collection<String>,
        val ageMin: Int,
        val ageMax: Int,
        val blocked: Set<String> = emptySet(),
        val blockedBy: Set<String> = emptySet(),
        /** The viewer's own Gender id: a profile only shows when it seeks that Gender. */
        val gender: String = "",
        val iHid: Set<String> = emptySet(),
        val hidFromMe: Set<String> = emptySet(),
    )

    /** One spot we will actually show: the slot plus the profile of the person in it. */
    data class Shown<T>(val slot: Slot, val profile: T)

    /**
     * From the raw slots and the published profiles, pick the spots to show, dropping any spot
     * tied to a missing, hidden, away or invisible profile, or a person whose age, Gender or
     * seeking doesn't fit. Blocks and privacy are applied by [toLoad]; the result is grouped
     * per Gender in the order the Genders first appear.
     */
    fun <T> pick(
        slots: List<Slot>,
        nowMillis: Long,
        viewer: Viewer,
        profiles: Map<String, T>,
        holder: (T) -> Holder,
    ): List<Group<T>> {
        val shown = toLoad(slots, nowMillis, viewer).mapNotNull { slot ->
            val profile = profiles[slot.uid] ?: return@mapNotNull null // ghost: no published profile → never shown
            val h = holder(profile)
            val eligible = h.gender == slot.gender              // the spot's Gender is who they are
                && !h.hidden
                && !h.away
                && h.visible
                && (viewer.gender.isEmpty() || h.seeking == null ||
                    viewer.gender in h.seeking)                 // they actually seek the viewer's Gender
                && h.gender in viewer.seeking                   // the viewer seeks theirs
                && h.age in viewer.ageMin..viewer.ageMax
            if (eligible) Shown<T>(slot, profile) else null
        }
        return shown.groupBy { it.slot.gender }
            .map { (gender, spots) -> Group(gender, spots) }
    }

    /** Where a spot stands at [nowMillis], given the caller's own uid. */
    fun status(slot: Slot?, myUid: String, nowMillis: Long): Status = when {
        slot == null || !isActive(slot, nowMillis) -> Status.Available
        slot.uid == myUid -> Status.Yours(slot.untilMillis)
        else -> Status.Taken(slot.untilMillis)
    }

    /**
     * The 3 offers for [gender] (ranks 1..3) with each one's price and status.
     */
    fun offers(slots: List<Slot>, gender: String, myUid: String, nowMillis: Long): List<Offer> =
        RANKS.map { rank ->
            val slot = slots.firstOrNull { it.gender == gender && it.rank == rank }
            Offer(rank, priceDollars(rank), status(slot, myUid, nowMillis))
        }

    // --- presentation (text only, no Android types — pure) ---

    /** A calendar date WITHOUT a year, short month & day (e.g. "Jan 5") in [zone]. */
    fun dateText(millis: Long, zone: TimeZone = TimeZone.getDefault()): String {
        val fmt = SimpleDateFormat("MMM d", Locale.US)
        fmt.timeZone = zone
        return fmt.format(Date(millis))
    }

    /** Status → readable text. */
    fun statusText(status: Status, zone: TimeZone = TimeZone.getDefault()): String = when (status) {
        Status.Available -> "Available"
        is Status.Taken -> "Taken until ${dateText(status.untilMillis, zone)}"
        is Status.Yours -> "Yours until ${dateText(status.untilMillis, zone)}"
    }

    // --- pure helpers for the manual (admin) grant editor ---

    /** The expiry stamp for a grant: [sinceMillis] plus [days]. */
    fun grantUntil(sinceMillis: Long, days: Int): Long = sinceMillis + days * DAY_MS

    /** Days typed for a grant, or null if not a number, less than 1 or more than [MAX_DAYS]. */
    fun grantDays(text: String): Int? {
        val d = text.trim().toIntOrNull() ?: return null
        return if (d in 1..MAX_DAYS) d else null
    }

    /**
     * Checks a grant before it's recorded. Pass the slot's Gender, the profile's current Gender,
     * and its hidden flag; null means fine, otherwise a plain message to show.
     */
    fun grantProblem(slotGender: String, profileGender: String?, hidden: Boolean = false): String? = when {
        profileGender == null -> "There's no dating profile with that uid."
        hidden -> "That profile is hidden (by an admin), so it wouldn't show in a VIP spot."
        profileGender != slotGender -> {
            val their = when (profileGender) {
                "WOMAN" -> "a woman"
                "MAN" -> "a man"
                "NONBINARY" -> "nonbinary"
                else -> "\"$profileGender\""
            }
            "Their profile says they're $their, so only one of the ${groupLabel(profileGender)} spots can go to them."
        }
        else -> null
    }
}
