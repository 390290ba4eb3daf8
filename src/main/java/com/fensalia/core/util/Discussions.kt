package com.fensalia.core.util

/**
 * Pure rules for the Lounge Discussions board.
 * Kept out of the screens so the board's behaviour can be tested as plain
 * data: who sees a topic or a reply, what can still be sent, and the text
 * the board shows. The screens only gather inputs and render the answers.
 */
object Discussions {

    const val SUGGESTIONS_PER_DAY = 3

    const val REPLIES_PER_DAY = 50

    const val DEFAULT_REPLIES_PER_APP = 1000

    const val DEFAULT_MIN_VERSION_CODE = 10

    /** Most suggestions a reader may have waiting for approval at once. */
    const val MAX_WAITING = 3

    /** Wait between two replies. */
    const val SLOW_MODE_MS = 30000L

    const val SEND_WAIT_MS = 20000L

    // Lengths checked before sending.
    const val TITLE_MAX = 80

    const val TEXT_MAX = 500

    const val REPLY_MAX = 1000

    const val REPLY_PAGE = 30

    const val TOPIC_PAGE = 20

    // ── Value domains ───────────────────────────────────────────────

    /** Topic and suggestion state values. */
    const val OPEN = "open"

    const val CLOSED = "closed"

    const val PENDING = "pending"

    const val APPROVED = "approved"

    const val REJECTED = "rejected"

    const val REMOVED = "removed"

    // ── Stored sub-tab values ───────────────────────────────────────

    const val SUB_POSTS = "posts"

    const val SUB_DISC = "disc"

    /** Reason codes an admin can give when a suggestion isn't approved. */
    val REASON_CODES: List<String> =
        listOf("politics", "hate", "harassment", "spam", "duplicate", "other")

    // ── The user-facing copy ─────────────────────────────────────────

    const val TAB_DISC = "Discussions"

    const val TAB_POSTS = "Posts & memes"

    const val SUBTITLE = "Topics for everyone in this app. Replies show right away."

    const val EMPTY_LIST = "No topics yet. Suggest one!"

    const val NO_REPLIES = "No replies yet"

    const val PINNED_CHIP = "\uD83D\uDCCC Pinned"

    const val CLOSED_CHIP = "Closed"

    const val BY_TEAM = "From the team"

    const val BY_FORMER = "Started by a former member"

    const val BY_HIDDEN = "Started by someone"

    const val WAITING_CHIP = "Waiting for approval"

    const val SUGGEST_BUTTON = "Suggest a topic"

    const val LOAD_MORE = "Load more"

    const val SEND = "Send"

    const val WITHDRAW = "Take back"

    const val REPLY_HINT = "Write a reply"

    const val COPY = "Copy"

    const val REPORT_TOPIC = "Report this topic"

    const val REPORT_REPLY = "Report this reply"

    const val FIELD_TITLE = "Topic (up to 80 letters)"

    const val FIELD_TEXT = "Say more (optional, up to 500 letters)"

    const val SUGGEST_TITLE = "Suggest a topic"

    const val SUGGEST_NOTE =
        "An admin checks every topic before it shows. Only you can see it until then."

    const val SUGGEST_SEND = "Send for approval"

    const val SUGGEST_SENT = "Thanks! Your topic is waiting for approval."

    const val RULES_LINE =
        "Discussions follow these rules too. A suggested topic shows once an admin approves it. " +
                "Replies show right away and are deleted after 90 days."

    const val CLOSED_NOTE = "This topic is closed. You can still read it."

    const val TOPIC_GONE = "This topic isn't available any more."

    const val UNSENT_LABEL = "Your reply (not sent):"

    const val COPIED = "Copied."

    const val CLOSED_WHILE_TYPING = "Couldn't send: this topic was just closed."

    const val STILL_SENDING =
        "Still sending. If your topic doesn't show as waiting soon, check your connection and send it again."

    const val NO_CONNECTION = "Couldn't send. Check your connection and try again."

    const val COULD_NOT_SEND = "Couldn't send. Please try again."

    const val REFUSED_REPLY =
        "Couldn't send. The topic may be closed, or you may have reached today's limit. Try again later."

    const val SUGGEST_DAY_CAP = "You've suggested 3 topics today. You can suggest more tomorrow."

    const val REPLY_CAP = "You've sent 50 replies today. You can reply again tomorrow."

    const val REPLY_DELETE_CONFIRM = "Delete your reply?"

    const val REPLY_UNDER_REVIEW = "This reply is being reviewed and can't be deleted right now."

    const val REPORT_DAY_CAP = "You've sent as many reports as you can today. Try again tomorrow."

    const val REPORT_NOT_YET = "You can report topics and replies 24 hours after you joined the Lounge."

    const val TOO_MANY_WAITING =
        "You have 3 topics waiting for approval. Wait for an answer before you suggest another."

    const val DISC_BUSY = "Discussions are busy today. Try again tomorrow."

    const val TITLE_TOO_LONG = "Topics can be 80 letters at most."

    const val TEXT_TOO_LONG = "That can be 500 letters at most."

    const val TITLE_EMPTY = "Write a topic first."

    const val REPLY_TOO_LONG = "Replies can be 1000 letters at most."

    const val REPLY_EMPTY = "Write something first."

    const val NOT_JOINED = "Tap Got it on the Lounge rules to join first."

    const val UPDATE_APP = "Update the app to take part in Discussions."

    fun subOrDefault(stored: String?): String = if (stored == SUB_DISC) SUB_DISC else SUB_POSTS

    /** Adult editions don't offer the board. */
    fun offered(ed: String): Boolean = ed != "adult"

    /** The three suggestion slots a reader can hold (`{uid}_1..3`). */
    fun slots(uid: String): List<String> = (1..SUGGESTIONS_PER_DAY).map { "${uid}_$it" }

    /** Flag doc id: the target id and the reporter's uid. */
    fun flagId(targetId: String, uid: String): String = "${targetId}_$uid"

    /** The doc id of an edition's count for one day. */
    fun dayDocId(ed: String, day: Long): String = "${ed}_$day"

    /** A key that names one reply inside one topic. */
    fun replyKey(topicId: String, replyId: String): String = "$topicId/$replyId"

    data class Suggestion(
        val id: String,
        val ed: String,
        val title: String,
        val text: String,
        val state: String,
        val reason: String,
        val createdAt: Long?
    ) {
        /** True while a reader waits for an admin's decision. */
        val pending get() = state == Discussions.PENDING

        /** True once an admin has answered; such slots may be reclaimed for a new suggestion. */
        val decided get() = state == Discussions.APPROVED || state == Discussions.REJECTED
    }

    data class Topic(
        val id: String,
        val ed: String,
        val state: String,
        val listed: Boolean,
        val title: String,
        val text: String,
        val from: String,
        val name: String,
        val byAdmin: Boolean,
        val fromGone: Boolean,
        val createdAt: Long?,
        val lastAt: Long?,
        val replies: Int,
        val pinned: Boolean,
        // Default to 0 when not given.
        val flags: Int = 0,
        val sflags: Int = 0
    ) {
        /** True while readers may read it in the list and write replies. */
        val open get() = state == Discussions.OPEN && listed

        /** True once closed: still readable, just no more replies. */
        val closed get() = state == Discussions.CLOSED
    }

    data class Reply(
        val id: String,
        val topic: String,
        val ed: String,
        val from: String,
        val name: String,
        val text: String,
        val createdAt: Long?,
        val hidden: Boolean,
        val flags: Int,
        val cleared: Int,
        val sflags: Int,
        val scleared: Int
    )

    // ── Ordering ─────────────────────────────────────────────────────

    /** Drops topics with a repeated id and sorts the rest for the board. */
    fun order(topics: List<Topic>): List<Topic> =
        topics.distinctBy { it.id }.sortedWith(
            DiscussionsThenLatestActivity(DiscussionsPinnedFirst())
        )

    // ── Display lines ────────────────────────────────────────────────

    /**
     * Who started a topic, as the reader sees it. Precedence: team first,
     * then a gone starter, then a blocked or nameless starter, then the name.
     */
    fun byLine(t: Topic, blocked: Set<String>): String = when {
        t.byAdmin -> BY_TEAM
        t.fromGone || t.from.isEmpty() -> BY_FORMER
        t.from in blocked || t.name.isBlank() -> BY_HIDDEN
        else -> byName(t.name)
    }

    /** Topic list row activity line. */
    fun lastLine(t: Topic, now: Long): String =
        if (t.replies > 0) lastReply(Lounge.ago(t.lastAt, now)) else NO_REPLIES

    // ── The reader view of a thread ──────────────────────────────────

    /**
     * Replies the reader sees: always their own; otherwise only replies that
     * aren't hidden, whose writer they haven't blocked and that they haven't
     * reported.
     */
    fun replyVisible(r: Reply, me: String, blocked: Set<String>, reportedByMe: Set<String>): Boolean =
        r.from == me || (!r.hidden && r.from !in blocked && r.id !in reportedByMe)

    /** The reader may delete their own reply unless it is hidden. */
    fun canDelete(r: Reply, me: String): Boolean = r.from == me && !r.hidden

    /** A reader can't report their own topic. */
    fun canReportTopic(t: Topic, me: String): Boolean = t.from != me

    /**
     * The starter can be blocked when known, not the reader, still a member
     * and not the team.
     */
    fun canBlockStarter(t: Topic, me: String): Boolean =
        t.from.isNotEmpty() && t.from != me && !t.fromGone && !t.byAdmin

    // ── State merges ─────────────────────────────────────────────────

    /** Adds the reader's own reply unless a reply with its id is already there. */
    fun appendMine(replies: List<Reply>, mine: Reply): List<Reply> =
        if (replies.any { it.id == mine.id }) replies else replies + mine

    /** Merges a page into the shown replies, ids unique, sorted. */
    fun mergePage(shown: List<Reply>, page: List<Reply>): List<Reply> =
        (shown + page).distinctBy { it.id }.sortedWith(DiscussionsRepliesOldestFirst())

    // ── Suggestions ──────────────────────────────────────────────────

    /** The slot a new suggestion lands on, and whether the old one must be cleared first. */
    data class Slot(val id: String, val clearFirst: Boolean)

    /**
     * Picks the slot a new suggestion lands on: an empty slot first, then an
     * answered slot that is on screen, then any answered slot; null when
     * every slot is still waiting.
     */
    fun freeSlot(
        uid: String,
        mine: List<Suggestion>,
        onScreen: Set<String>
    ): Slot? {
        val bySlot = mine.associateBy { it.id }
        val slotIds = slots(uid)
        val empty = slotIds.firstOrNull { bySlot[it] == null }
        if (empty != null) return Slot(empty, clearFirst = false)
        val decidedAndSeen =
            slotIds.firstOrNull { bySlot[it]?.decided == true && it in onScreen }
        if (decidedAndSeen != null) return Slot(decidedAndSeen, clearFirst = true)
        val decided = slotIds.firstOrNull { bySlot[it]?.decided == true } ?: return null
        return Slot(decided, clearFirst = true)
    }

    /** Suggestions still waiting for an answer. */
    fun waiting(mine: List<Suggestion>): Int = mine.count { it.pending }

    /** The note about an admin's decision, or null while there is none. */
    fun notice(s: Suggestion): String? = when (s.state) {
        APPROVED -> approvedNotice(s.title)
        REJECTED -> rejectedNotice(s.title, s.reason)
        else -> null
    }

    // ── Daily counts ─────────────────────────────────────────────────

    /**
     * Today's counts after one send. A new day RESETS — carrying the old
     * count into it would lock yesterday's sender out for a day they never
     * used.
     */
    data class DayCount(val day: Long, val count: Int)

    fun countsAfterReply(me: Lounge.Me, today: Long): DayCount {
        val base = if (me.dDay == today) me.dReplies else 0
        return DayCount(today, base + 1)
    }

    fun countsAfterSuggest(me: Lounge.Me, today: Long): DayCount {
        val base = if (me.sDay == today) me.sCount else 0
        return DayCount(today, base + 1)
    }

    /** Replies the reader can still send today. */
    fun repliesLeftToday(me: Lounge.Me, today: Long): Int =
        if (me.dDay == today) (Discussions.REPLIES_PER_DAY - me.dReplies).coerceAtLeast(0) else Discussions.REPLIES_PER_DAY

    /** Suggestions left today — the day reset logic, same as replies. */
    fun suggestionsLeftToday(me: Lounge.Me, today: Long): Int =
        if (me.sDay == today) (Discussions.SUGGESTIONS_PER_DAY - me.sCount).coerceAtLeast(0) else Discussions.SUGGESTIONS_PER_DAY

    /**
     * Seconds left before the next reply, rounded up. 0 when there is no
     * wait.
     */
    fun replySlowSeconds(dLastAt: Long?, now: Long): Int {
        if (dLastAt == null) return 0
        val left = dLastAt + Discussions.SLOW_MODE_MS - now
        return if (left <= 0) 0 else ((left + 999) / 1000).toInt()
    }

    /** Checks a suggestion before sending; null when it can go. */
    fun suggestProblem(title: String, text: String, strict: Boolean): String? = when {
        title.isEmpty() -> Discussions.TITLE_EMPTY
        title.length > Discussions.TITLE_MAX -> Discussions.TITLE_TOO_LONG
        text.length > Discussions.TEXT_MAX -> Discussions.TEXT_TOO_LONG
        else -> (LoungeText.contentProblem(title, strict)
            ?: LoungeText.contentProblem(text, strict))?.message
    }

    /** The same check for a reply. */
    fun replyProblem(text: String, strict: Boolean): String? = when {
        text.isEmpty() -> Discussions.REPLY_EMPTY
        text.length > Discussions.REPLY_MAX -> Discussions.REPLY_TOO_LONG
        else -> LoungeText.contentProblem(text, strict)?.message
    }

    /**
     * Trims typed text to [max] without leaving a lone surrogate at the
     * cut — an emoji cut in half would render as a broken box.
     */
    fun capText(s: String, max: Int): String {
        if (s.length <= max) return s
        val cut = if (s[max - 1].isHighSurrogate()) max - 1 else max
        return s.substring(0, cut)
    }

    /** What stops any send: no profile, a ban, an old app, not joined, or rules to accept. */
    private fun commonBlocker(s: State, ed: String, now: Long): Blocker? {
        if (!s.hasProfile) return Blocker(Lounge.noProfileText(ed))
        if ((s.banUntil ?: 0L) > now) return Blocker(Lounge.banText(s.banUntil ?: 0L))
        if (s.tooOld) return Blocker(Discussions.UPDATE_APP)
        if (s.me == null) return Blocker(Discussions.NOT_JOINED, rules = true)
        if (Lounge.rulesDue(s.rulesVersionSeen)) return Blocker(null, rules = true)
        return null
    }

    /** What stops the reader from suggesting a topic now, or null when nothing does. */
    fun suggestBlocker(s: State, ed: String, now: Long, today: Long, waiting: Int): Blocker? {
        commonBlocker(s, ed, now)?.let { return it }
        val me = s.me ?: return Blocker(Discussions.NOT_JOINED, rules = true)
        return when {
            waiting >= Discussions.MAX_WAITING -> Blocker(Discussions.TOO_MANY_WAITING)
            suggestionsLeftToday(me, today) == 0 -> Blocker(Discussions.SUGGEST_DAY_CAP)
            else -> null
        }
    }

    /** Same contract as [suggestBlocker], for the reply send. */
    fun replyBlocker(s: State, ed: String, now: Long, today: Long, topicOpen: Boolean): Blocker? {
        commonBlocker(s, ed, now)?.let { return it }
        val me = s.me ?: return Blocker(Discussions.NOT_JOINED, rules = true)
        val wait = replySlowSeconds(me.dLastAt, now)
        return when {
            !topicOpen -> Blocker(Discussions.CLOSED_NOTE)
            wait > 0 -> Blocker(Discussions.replySlow(wait))
            repliesLeftToday(me, today) == 0 -> Blocker(Discussions.REPLY_CAP)
            else -> null
        }
    }

    /** Text for a refused reply: the blocker's text if one applies, else a general refusal. */
    fun refusedReplyText(
        s: State, ed: String, now: Long, today: Long, topicOpen: Boolean,
        onlyTheDayLimitLeft: Boolean
    ): String =
        replyBlocker(s, ed, now, today, topicOpen)?.let { it.text ?: Discussions.NOT_JOINED }
            ?: if (onlyTheDayLimitLeft) Discussions.DISC_BUSY else Discussions.REFUSED_REPLY

    /** The suggestion send's same-contract answer. */
    fun refusedSuggestText(s: State, ed: String, now: Long, today: Long, waiting: Int): String =
        suggestBlocker(s, ed, now, today, waiting)?.let { it.text ?: Discussions.NOT_JOINED }
            ?: Discussions.COULD_NOT_SEND

    // ── Reports from the board ───────────────────────────────────────

    /** The topic text a report carries: the title, then the text on a new line if there is any. */
    fun topicPostText(title: String, text: String): String =
        if (text.isEmpty()) title else "$title\n$text"

    /** Field maps for a report on a reply or a topic; the reason is cut to 500 letters. */
    fun replyReportFields(
        reporterUid: String, topicId: String, replyId: String, storedReason: String,
        replyText: String, writer: String
    ): Map<String, Any> = mapOf(
        "reporterUid" to reporterUid,
        "targetType" to "disc_reply",
        "targetId" to replyPath(topicId, replyId),
        "reason" to storedReason.take(500),
        "postText" to replyText,
        "postFrom" to writer
    )

    fun topicReportFields(
        reporterUid: String, topicId: String, storedReason: String,
        title: String, text: String, starter: String
    ): Map<String, Any> = mapOf(
        "reporterUid" to reporterUid,
        "targetType" to "disc_topic",
        "targetId" to topicPath(topicId),
        "reason" to storedReason.take(500),
        "postText" to topicPostText(title, text),
        "postFrom" to starter
    )

    fun storedReason(reason: Lounge.ReportReason, details: String): String =
        listOf(reason.stored, details.trim()).filter { it.isNotBlank() }.joinToString(": ")

    // ── Notices ──────────────────────────────────────────────────────

    fun approvedNotice(title: String): String = "Your topic \"$title\" is up."

    fun rejectedNotice(title: String, code: String): String =
        "Your topic \"$title\" wasn't approved: ${reasonText(code)}"

    fun reasonText(code: String): String = when (code) {
        "harassment" -> "Harassment, bullying and threats aren't allowed."
        "hate" -> "Hate speech, racism and hate symbols aren't allowed."
        "spam" -> "Selling, ads and spam aren't allowed."
        "politics" -> "Politics isn't allowed in the Lounge."
        "duplicate" -> "There's already a topic like this."
        else -> "This topic doesn't follow the Lounge rules."
    }

    fun byName(name: String): String = "Started by $name"

    fun lastReply(ago: String): String = "Last reply $ago"

    fun replySlow(seconds: Int): String = "You can reply again in $seconds s"

    /** What stops a send: a text to show, and whether the reader must accept the rules first. */
    data class Blocker(val text: String?, val rules: Boolean = false)

    /** The reader's standing that decides what they may send. */
    data class State(
        val hasProfile: Boolean,
        val banUntil: Long?,
        val tooOld: Boolean,
        val me: Lounge.Me?,
        val rulesVersionSeen: Int
    )

    // ── Repo paths ───────────────────────────────────────────────────

    /** The path of a discussion topic document. */
    fun topicPath(topicId: String): String = "disc_topics/$topicId"

    /** The path of a reply document under its topic. */
    fun replyPath(topicId: String, replyId: String): String = "disc_topics/$topicId/replies/$replyId"

}
