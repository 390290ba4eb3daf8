package com.fensalia.core.util

import java.security.SecureRandom
import java.time.ZoneId
import java.util.Locale
import java.util.Random
import java.util.TimeZone

/**
 * Photo contests: ids, rounds, eligibility checks, gallery paging and the
 * feature's texts.
 *
 * Everything here is a pure function or a plain data shape. No Firebase, no
 * Android, no network.
 */
object Contests {

    /** One contest category. The id is never shown to people. */
    data class Cat(val id: String, val title: String, val blurb: String, val order: Int)

    data class Round(val country: String, val year: Int, val month: Int) {
        /** {cc}-{year}-{mm}, the month as 01-12. */
        val id: String get() = "%s-%04d-%02d".format(java.util.Locale.US, country, year, month)

        /** Rounds run on US Eastern time. */
        val startsAt: Long
            get() = java.time.ZonedDateTime.of(year, month, 1, 0, 0, 0, 0, EASTERN).toInstant().toEpochMilli()

        /** The next month always starts the moment this one ends. */
        val endsAt: Long get() = next().startsAt

        /** The Winner crown lasts through the next round. */
        val badgeUntil: Long get() = next().endsAt

        fun next(): Round = if (month == 12) Round(country, year + 1, 1) else Round(country, year, month + 1)
        fun previous(): Round = if (month == 1) Round(country, year - 1, 12) else Round(country, year, month - 1)

        /** "September". */
        val monthName: String get() = java.time.Month.of(month).getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US)

        /** "September 2026. Ends September 30 at midnight Eastern." */
        fun monthLine(): String = "$monthName $year. Ends $monthName ${java.time.YearMonth.of(year, month).lengthOfMonth()} at midnight Eastern."

        /** Open from the start, up to but not including the end. */
        fun isOpenAt(ms: Long): Boolean = ms < endsAt && startsAt <= ms
    }

    // ---- summary docs -----------------------------------------------------

    data class Entry(
        val id: String, val round: String, val cat: String, val uid: String,
        val name: String, val pic: String, val eid: String, val r: Int,
        val state: String,             // in | removed
        val removedWhy: String,
        /** The end of the owner's break. null = no break. */
        val awayUntil: Long? = null,
    ) {
        val isIn get() = state == IN
        val usesMain get() = pic == MAIN
    }

    /** One member's vote in one category. */
    data class Vote(
        val id: String, val round: String, val cat: String, val voter: String,
        val entry: String, val eid: String,
    )

    data class Winner(
        val id: String, val round: String, val cat: String, val place: Int,
        val uid: String, val name: String, val entryId: String, val hearts: Int,
        val state: String, val seen: Boolean,
    )

    /** A round's state doc. */
    data class RoundDoc(val id: String, val state: String, val startsAt: Long, val endsAt: Long) {
        fun openAt(ms: Long): Boolean = state == OPEN && ms >= startsAt && ms < endsAt
    }

    // ---- results ----------------------------------------------------------

    /** One Shown row on a profile or winners list. */
    data class Shown(val cat: String, val place: Int, val uid: String, val name: String, val entryId: String)

    /** The winners of one round, for a profile or the winners screen. */
    data class Results(val round: String, val badgeUntil: Long, val winners: List<Shown>) {
        val uids: Set<String> get() = winners.map { it.uid }.toSet()

        fun crowned(uid: String, nowMs: Long): Boolean = nowMs < badgeUntil && uid in uids

        /** "Won 1st in Prettiest in September", in a stable order. */
        fun linesFor(uid: String): List<String> {
            val round = parseRound(round) ?: return emptyList()
            return winners.filter { it.uid == uid }
                .sortedWith(compareBy({ cat(it.cat)?.order }, { it.place }))
                .map { badgeLine(it.cat, it.place, round) }
        }

        /** Categories with people, in category order, places in order. A category with no one stays hidden. */
        fun byCat(hide: Set<String>): List<Pair<Cat, List<Shown>>> =
            CATS.mapNotNull { cat ->
                val rows = winners.filter { it.cat == cat.id && it.uid !in hide }.sortedBy { it.place }
                if (rows.isEmpty()) null else cat to rows
            }

        /**
         * Like byCat, and also leaves out winners whose entry is missing or
         * who are on a break, except yourself.
         */
        fun byCatShown(out: Set<String>, entries: Map<String, Entry>, me: String, nowMs: Long): List<Pair<Cat, List<Shown>>> =
            byCat(out).mapNotNull { (cat, rows) ->
                val shown = rows.filter { row ->
                    val e = entries[row.entryId] ?: return@filter false
                    row.uid == me || !Away.isAway(e.awayUntil, nowMs)
                }
                if (shown.isEmpty()) null else cat to shown
            }

    }

    // ---- ids --------------------------------------------------------------

    val CATS: List<Cat> = listOf(
        Cat("hot_momma", "Hot Momma", "For moms.", 0),
        Cat("prettiest", "Prettiest", "The prettiest photo.", 1),
        Cat("handsome", "Most Handsome", "The most handsome photo.", 2),
    )

    val CAT_IDS: List<String> = CATS.map { it.id }

    fun cat(id: String?): Cat? = CATS.firstOrNull { it.id == id }

    /** A category's title; the id stands in if it's unknown. */
    fun title(catId: String?): String = cat(catId)?.title ?: catId ?: ""

    private val random = SecureRandom()

    /** The round is by US Eastern calendar month. */
    fun roundAt(ms: Long, cc: String): Round {
        val d = java.time.Instant.ofEpochMilli(ms).atZone(EASTERN)
        return Round(cc, d.year, d.monthValue)
    }

    fun roundIdAt(ms: Long, cc: String): String = roundAt(ms, cc).id

    fun parseRound(id: String?): Round? {
        if (id == null || !ROUND_PATTERN.matches(id)) return null
        val parts = id.split("-")
        return Round(parts[0], parts[1].toInt(), parts[2].toInt())
    }

    /** A round's start in UTC: 04:00 in DST months (April to November), else 05:00. */
    fun simpleStartUtc(year: Int, month: Int): Long {
        val dst = month in 4..11
        return java.time.LocalDateTime.of(year, month, 1, if (dst) 4 else 5, 0)
            .toInstant(java.time.ZoneOffset.UTC).toEpochMilli()
    }

    fun entryId(round: String, cat: String, uid: String) = "$round$SEP$cat$SEP$uid"
    fun voteId(round: String, cat: String, voter: String) = "$round$SEP$cat$SEP$voter"
    fun winnerId(round: String, cat: String, place: Int) = "$round$SEP$cat$SEP$place"
    fun tallyId(round: String, cat: String) = "$round$SEP$cat"

    /** A win's ledger id. */
    fun ledgerId(winnerId: String) = "${LEDGER_TYPE}_$winnerId"

    /** A contest entry's owner, read from its id. */
    fun uidOf(id: String): String? = id.split(SEP).takeIf { it.size == 3 }?.get(2)

    /** The gallery pic path pattern for one member. */
    fun galleryPicPattern(uid: String) = Regex("""^u/${Regex.escape(uid)}/p/[A-Za-z0-9]{24}[.]jpg${'$'}""")

    fun newEid(): String = (1..20).map { EID_CHARS[random.nextInt(EID_CHARS.length)] }.joinToString("")

    fun newR(): Int = random.nextInt(R_LIMIT)

    /** The first whole word, for a display name. */
    fun firstName(name: String): String =
        name.trim { it in SPACES }.split(SPACE_RUN)[0]

    /**
     * The country from a member's signals: the network country first, the
     * SIM country second, the home region last. Any two letters A-Z.
     */
    fun countryOf(network: String?, sim: String?, region: String?): String? =
        listOf(network, sim, region)
            .map { it?.trim()?.uppercase(java.util.Locale.US).orEmpty() }
            .firstOrNull { it.length == 2 && it.all { c -> c in 'A'..'Z' } }

    fun country(network: String?, sim: String?, region: String?, allowed: List<String>): String? =
        countryOf(network, sim, region)?.takeIf { it in allowed }

    /** Why a new account can't vote yet, and the day it can. */
    fun tooNewText(days: Int, fromMs: Long, zone: TimeZone = TimeZone.getDefault()): String {
        val fmt = java.text.SimpleDateFormat("MMMM d", java.util.Locale.US).apply { timeZone = zone }
        return "New accounts can vote after ${if (days == 1) "1 day" else "$days days"}. " +
            "You can vote from ${fmt.format(java.util.Date(fromMs))}."
    }

    // ---- eligibility ------------------------------------------------------

    /** What the eligibility checks need to know about a member. */
    data class Me(
        val hidden: Boolean, val mainPhoto: Boolean,
        val galleryPhotos: Int,
        val sinceMs: Long?,
        val awayMs: Long? = null,      // break end time. null = not on break.
    )

    sealed class Can {
        object Ok : Can()
        object Off : Can()
        object Hidden : Can()
        object NoPhoto : Can()
        data class TooNew(val fromMs: Long, val days: Int) : Can()
        /** On a break. */
        object Away : Can()
    }

    fun canEnter(me: Me, cfg: ContestConfig, cat: String, nowMs: Long): Can {
        if (!cfg.on || !cfg.catOn(cat)) return Can.Off
        if (me.hidden) return Can.Hidden
        if (Away.isAway(me.awayMs, nowMs)) return Can.Away
        if (!me.mainPhoto && me.galleryPhotos == 0) return Can.NoPhoto
        return Can.Ok
    }

    fun canVote(me: Me, cfg: ContestConfig, nowMs: Long): Can {
        if (!cfg.on) return Can.Off
        if (me.hidden) return Can.Hidden
        if (!me.mainPhoto) return Can.NoPhoto
        // the wait counts from sinceMs, or from now if it's unknown
        val okAt = (me.sinceMs ?: nowMs) + cfg.minVoterDays * DAY_MS
        if (cfg.minVoterDays > 0 && nowMs < okAt) return Can.TooNew(okAt, cfg.minVoterDays)
        return Can.Ok
    }

    /** Why an entry can't happen, in plain words, or null if it can. */
    fun enterLine(c: Can): String? = when (c) {
        Can.Ok -> null
        Can.Off -> OFF_TEXT
        Can.Hidden -> ENTER_HIDDEN
        Can.NoPhoto -> ENTER_NO_PHOTO
        Can.Away -> ENTER_AWAY
        is Can.TooNew -> null
    }

    fun voteLine(c: Can, zone: TimeZone = TimeZone.getDefault()): String? = when (c) {
        Can.Ok -> null
        Can.Off -> OFF_TEXT
        Can.Hidden -> VOTE_HIDDEN
        Can.NoPhoto -> VOTE_NO_PHOTO
        // no Away line for a vote
        Can.Away -> null
        is Can.TooNew -> tooNewText(c.days, c.fromMs, zone)
    }

    // ---- the gallery's page -----------------------------------------------

    /** One page request in the gallery's r order. */
    data class PageAsk(
        val fromR: Int,
        val belowR: Int?,
        val afterR: Int?,
        val afterId: String?,
        val wrapped: Boolean,          // true after wrapping around to r = 0
    )

    const val DAY_MS = 86_400_000L

    fun gallerySeed(uid: String, round: String, cat: String, utcDay: Long): Long {
        val d = java.security.MessageDigest.getInstance("SHA-256")
            .digest("$uid|$round|$cat|$utcDay".toByteArray(Charsets.UTF_8))
        return d.take(8).fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xff) }
    }

    fun galleryStart(seed: Long): Int = Math.floorMod(seed, R_LIMIT.toLong()).toInt()

    fun <T> shuffle(page: List<T>, seed: Long): List<T> = page.shuffled(Random(seed))

    fun firstAsk(start: Int) = PageAsk(start, null, null, null, wrapped = false)

    fun nextAsk(start: Int, ask: PageAsk, got: List<Pair<Int, String>>, limit: Int = PAGE): PageAsk? = when {
        got.size >= limit -> ask.copy(afterR = got.last().first, afterId = got.last().second)
        !ask.wrapped && start > 0 -> PageAsk(0, start, null, null, wrapped = true)
        else -> null
    }

    /** "1st", "2nd", "3rd", then "{n}th". */
    fun placeText(place: Int): String = when (place) {
        1 -> "1st"
        2 -> "2nd"
        3 -> "3rd"
        else -> "${place}th"
    }

    private fun formatGrouped(v: Int): String =
        java.text.NumberFormat.getIntegerInstance(java.util.Locale.US).format(v)

    /** "A, B and C" for three or more, never a comma before the "and". */
    private fun andList(items: List<String>): String = when (items.size) {
        0 -> ""
        1 -> items[0]
        2 -> "${items[0]} and ${items[1]}"
        else -> "${items.dropLast(1).joinToString(", ")} and ${items.last()}"
    }

    /**
     * How big this month's wins are: "Prize: 100 hearts for 1st." or
     * "Prizes: 100, 50 and 25 hearts for 1st, 2nd and 3rd." Blank places
     * don't count. Null if there are no prizes at all.
     */
    fun prizeLine(prizes: List<Int>): String? {
        val on = prizes.withIndex().filter { it.value > 0 }
        if (on.isEmpty()) return null
        val hearts = andList(on.map { formatGrouped(it.value) })
        val which = andList(on.map { placeText(it.index + 1) })
        return if (on.size == 1) "Prize: $hearts hearts for $which." else "Prizes: $hearts hearts for $which."
    }

    /** The Discover card line for this month's contests. */
    fun discoverCard(cats: List<Cat>): String = "📸 Photo contests: vote for this month's ${andList(cats.map { it.title })}"

    fun galleryTitle(catId: String, round: Round) = "${title(catId)} - ${round.monthName}"
    fun enterTitle(catId: String) = "Enter ${title(catId)}"
    fun enteredText(catId: String, round: Round) = "You're in! Your photo is in ${title(catId)} for ${round.monthName}."
    fun takeOutQuestion(catId: String) = "Take your photo out of ${title(catId)}? $ENTER_AGAIN_NOTE"
    fun winnersTitle(round: Round) = "${round.monthName} winners"

    /** The vote button's text for one tile. */
    fun voteButton(name: String, myVote: Vote?, entry: Entry): String = when {
        myVote == null -> "Vote for $name"
        myVote.entry == entry.uid && myVote.eid == entry.eid -> "You voted for $name"
        else -> "Change my vote to $name"
    }

    /**
     * Did you vote for exactly this photo: same person and the same full
     * entry id, so a takeout and a re-entry count as a different photo.
     */
    fun votedFor(myVote: Vote?, entry: Entry): Boolean =
        myVote != null && myVote.entry == entry.uid && myVote.eid == entry.eid

    fun voteStatus(myVote: Vote?, entryEidNow: String?): String = when {
        myVote == null -> NOT_VOTED
        entryEidNow == null -> VOTED_PHOTO_GONE
        entryEidNow != myVote.eid -> ENTERED_AGAIN
        else -> YOU_VOTED
    }

    /** Why an entry was taken out, from its removal code. */
    fun removedText(code: String?): String = when (code) {
        "not_us" -> "These contests are only for people who live in the US."
        "wrong_category" -> "It doesn't fit this contest."
        "rules" -> "It doesn't follow the photo rules."
        "cheating" -> "Votes for it broke the contest rules."
        else -> "Pairwell took it out."
    }

    /** A win's line on a profile: "Won 1st in Prettiest in September". */
    fun badgeLine(catId: String, place: Int, round: Round) =
        "Won ${placeText(place)} in ${title(catId)} in ${round.monthName}"

    /** The text that tells a winner what they won. */
    fun winText(catId: String, place: Int, hearts: Int, round: Round) =
        "You won ${placeText(place)} place in ${title(catId)} for ${round.monthName}! " +
        "${Hearts.count(hearts)} ${if (hearts == 1) "is" else "are"} in your wallet. " +
        "Your Winner crown shows on your profile until the end of ${round.next().monthName}."

    /** The wallet history line for a contest prize, plain words. */
    fun historyWhat(catId: String?, place: Int?): String {
        val bits = listOfNotNull(cat(catId)?.title, place?.takeIf { it > 0 }?.let { placeText(it) })
        return "contest prize" + if (bits.isEmpty()) "" else " (${bits.joinToString(", ")})"
    }

    /**
     * Whether an entry shows in the gallery: your own photo always does;
     * others don't if their owner is in out or on a break.
     */
    fun galleryShows(e: Entry, out: Set<String>, me: String, nowMs: Long): Boolean =
        e.uid == me || (e.uid !in out && !Away.isAway(e.awayUntil, nowMs))

    /**
     * Ids of your entries in the current round or the one before it, the
     * ones a break hides. Older entries stay the way they are.
     */
    fun breakEntryIds(mine: List<Entry>, nowMs: Long): List<String> =
        mine.filter { e ->
            val round = parseRound(e.round) ?: return@filter false
            val now = roundAt(nowMs, round.country)
            round == now || round == now.previous()
        }.map { it.id }

    /** Words the feature's texts must not use. */
    val BANNED =
        listOf("earn", "redeem", "cash", "money", "bet", "gamble", "lottery", "odds", "random", "mystery", "chance", "♥")

    fun bannedWordsIn(text: String): List<String> {
        val hay = text.lowercase(Locale.US).replace("can't be cashed out", "").replace("cannot be cashed out", "")
        return BANNED.filter {
            when (it) {
                "earn" -> hay.contains(Regex("""\bearn(s|ed|ing)?\b"""))
                "bet" -> hay.contains(Regex("""\bbet(s|ting)?\b"""))
                "cash" -> hay.contains(Regex("""\bcash"""))
                "odds" -> hay.contains(Regex("""\bodds\b"""))
                else -> hay.contains(it.lowercase(Locale.US))
            }
        }
    }

    // Every fixed text of the feature, filled in with sample values.
    fun allFixedTexts(): List<String> {
        val round = Round("US", 2026, 10)
        val entry = Entry("x", round.id, "prettiest", "u", "Maria", "main", "A".repeat(20), 0, IN, "")
        return listOf(
            OFF_TEXT, VOTE_NO_PHOTO, VOTE_HIDDEN, ENTER_NO_PHOTO, ENTER_HIDDEN, ENTER_AWAY, TITLE, INTRO, NEXT_SOON, ENDED,
            SEE_AND_VOTE, ENTER_BUTTON, YOUR_PHOTO_IN, TAKE_OUT, TAKEN_OUT, YOU_VOTED, NOT_VOTED,
            ENTERED_AGAIN, VOTED_PHOTO_GONE, LAST_WINNERS, RULES_LINK, VOTE_IN, ERROR, LOAD_ERROR, YOU, YOUR_OWN,
            NO_ENTRIES, ENTER_HELP, AGREE_RULES, AGREE_SHOW, ENTER_AGAIN_NOTE, ALREADY_IN, ENTER_GO,
            WINNERS_SOON, BADGE, ME_ROW, WON_TITLE, REPORT, SEE_PROFILE,
            GALLERY_PHOTO_IN_CONTEST, BREAK_LINE, tooNewText(7, 0L, java.util.TimeZone.getTimeZone("UTC")), discoverCard(CATS),
            galleryTitle("prettiest", round), enterTitle("hot_momma"), enteredText("handsome", round),
            takeOutQuestion("prettiest"), winnersTitle(round),
            voteButton("Maria", null, entry),
            voteButton("Maria", Vote("v", round.id, "prettiest", "me", "u", entry.eid), entry),
            voteButton("Maria", Vote("v", round.id, "prettiest", "me", "u", "B".repeat(20)), entry),
            prizeLine(ContestConfig.DEFAULT_PRIZES)!!, prizeLine(listOf(100, 0, 0))!!,
            round.monthLine(), badgeLine("prettiest", 1, round),
            winText("prettiest", 1, 100, round),
            winText("handsome", 3, 25, round), historyWhat("prettiest", 1),
        ) + CATS.flatMap { listOf(it.title, it.blurb) } +
            REMOVE_CODES.map { removedText(it) } + removedText(null)
    }

    // ---- texts -------------------------------------------------------------
    const val OFF_TEXT = "Photo contests are off right now."

    const val VOTE_NO_PHOTO = "To vote, you need a profile photo (it's checked first)."
    const val VOTE_HIDDEN = "You can't vote right now."
    const val ENTER_NO_PHOTO = "To enter, you need a profile photo that's already checked."
    const val ENTER_HIDDEN = "You can't enter right now."
    const val ENTER_AWAY = "You're on a break. To enter, tap Come back now on Me."
    const val TITLE = "Photo contests"
    const val INTRO = "Free to enter, free to vote. One vote in each contest each month. Votes are private, and vote counts are never shown."
    const val NEXT_SOON = "The next contest starts soon."
    const val ENDED = "This contest has ended. Winners are picked within 30 days."
    const val SEE_AND_VOTE = "See photos and vote"
    const val ENTER_BUTTON = "Enter a photo"

    const val YOUR_PHOTO_IN = "Your photo is in"
    const val TAKE_OUT = "Take it out"
    const val TAKEN_OUT = "Your photo was taken out: "      // + the reason text
    const val YOU_VOTED = "You voted"
    const val NOT_VOTED = "You haven't voted yet"
    const val ENTERED_AGAIN = "They entered again. Vote again for it to count."
    const val VOTED_PHOTO_GONE = "The photo you voted for was taken out. You can vote for another one."
    const val LAST_WINNERS = "Last month's winners"
    const val RULES_LINK = "Contest rules"
    const val VOTE_IN = "Your vote is in. You can change it until the month ends."
    const val ERROR = "That didn't go through. The contest may have ended or the photo was taken out."
    const val LOAD_ERROR = "Couldn't load. Check your connection and try again."
    const val YOU = "You"
    const val YOUR_OWN = "This is your photo."
    const val NO_ENTRIES = "No photos yet. Be the first to enter!"
    const val ENTER_HELP = "Pick one of your profile photos. Only photos we already checked can be used."
    const val AGREE_RULES = "I'm 18 or older and I live in the United States. I agree to the contest rules."
    const val AGREE_SHOW = "Show this photo and my first name to all Pairwell members in the US during the contest, and on the Winners screen for a month if I win. People who don't see me in Discover will see it too, except people I blocked or cloaked myself from."
    const val ENTER_AGAIN_NOTE = "If you take your photo out and enter again, its votes start over."
    const val ALREADY_IN = "Your photo is already in this contest."
    const val ENTER_GO = "Enter"
    const val WINNERS_SOON = "The winners are being checked. They show here soon."
    const val BADGE = "👑 Winner"
    const val WON_TITLE = "You won!"
    const val REPORT = "Report"
    const val SEE_PROFILE = "See profile"
    const val GALLERY_PHOTO_IN_CONTEST = "This photo is in a contest. Removing it takes it out of the contest."
    const val BREAK_LINE = "Your contest photos are hidden during your break. Votes you already got still count."

    /** The separator inside entry, vote, winner and tally ids. */
    const val SEP = "~"
    val REMOVE_CODES = listOf("rules", "wrong_category", "cheating", "not_us", "other")

    val SKIP_CODES = listOf("cheating", "rules", "not_us", "not_eligible", "other")

    val VOID_CODES = listOf("withdrawn", "removed", "hidden", "closed", "account_deleted", "expired")
    val ROUND_STATES = listOf("open", "tallied", "done")
    val ENTRY_STATES = listOf("in", "removed")
    val WINNER_STATES = listOf("proposed", "confirmed", "skipped", "paid", "void")
    val EASTERN: ZoneId = ZoneId.of("America/New_York")

    val ROUND_PATTERN = Regex("""^[A-Z]{2}-[0-9]{4}-(0[1-9]|1[0-2])${'$'}""")
    val CAT_PATTERN = Regex("^(hot_momma|prettiest|handsome)$")
    val EID_PATTERN = Regex("""^[A-Za-z0-9]{20}${'$'}""")
    private const val EID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    const val R_LIMIT = 1_000_000_000
    const val PAGE = 30
    private val SPACE_RUN = Regex("""[ \t\r\n\f]+""")
    private const val SPACES = " \t\r\n\u000C"

    const val REPORT_TARGET = "contest_entry"

    /** The ledger type for a contest prize. */
    const val LEDGER_TYPE = "contest"
    const val PAID = "paid"

    /** The pic value of an entry that uses the main photo. */
    const val MAIN = "main"
    const val OPEN = "open"                          // the open round state
    const val IN = "in"

    /** The contest rules page. */
    const val RULES_URL = "https://contest-site.example/contest-rules.html"
    const val REMOVED = "removed"
    const val ME_ROW = "Photo contests"
}
