package com.fensalia.core.util

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil

/**
 * Rules, limits and texts for the Lounge, a public board per edition with a
 * "near me" room (split into cells) and an "all" room for everyone in the country.
 *
 * Everything here is a pure function of the values passed in.
 */
object Lounge {
    const val ROOM_NEAR = "near"
    const val ROOM_ALL = "all"

    /** Every edition but adult keeps the no-nudity rule. */
    fun isClean(ed: String) = ed != ED_ADULT

    /** Pictures are checked in every edition but adult. */
    fun checksPictures(ed: String) = ed != ED_ADULT

    fun postsChk(ed: String) = ed == ED_PLAY

    /** Shown in place of an adult picture when those are turned off in settings. */
    const val ADULT_PIC_OFF = "Adult picture (turned off in settings)"

    /** The Lounge cells for a position, from Geo. */
    fun cells(latE2: Int, lngE2: Int): List<String> = Geo.loungeCells(latE2, lngE2)

    /** Id of the per-day room document. */
    fun dayDocId(ed: String, room: String, cell: String, day: Long): String =
        (if (room == ROOM_NEAR) "${ed}_near_$cell" else "${ed}_$room") + "_$day"

    /** Anything stored other than "all" falls back to the near room. */
    fun roomOrDefault(stored: String?): String = if (stored == ROOM_ALL) ROOM_ALL else ROOM_NEAR

    fun flagId(postId: String, uid: String): String = "${postId}_$uid"

    private val POST_ID = Regex("[A-Za-z0-9]{20}")
    fun isPostId(id: String): Boolean = POST_ID.matches(id)

    const val TEXT_MAX = 500

    const val NAME_MAX = 40

    const val PAGE_SIZE = 20

    const val MIN_VISIBLE = 10

    /** Pages fetched automatically before a load-more button is shown instead. */
    const val EXTRA_PAGES = 3

    /** People can post again after a minute.*/
    const val SLOW_MODE_MS = 60_000L

    /** Posts allowed per day, with or without a picture. */
    const val POSTS_PER_DAY = 30

    /** Pictures allowed per day. */
    const val PICS_PER_DAY = 5

    /** Posts older than this (30 days) drop out of the feed. */
    const val MAX_AGE_MS = 30L * 24 * 60 * 60 * 1000

    /** Pictures and reports unlock this long after joining the Lounge. */
    const val SEASONED_MS = 24L * 60 * 60 * 1000

    /** Nobody can report more than 20 Lounge posts a day. */
    const val REPORTS_PER_DAY = 20

    /** How many of those reports may be of a serious kind. */
    const val SERIOUS_REPORTS_PER_DAY = 3

    /** People must agree to this version of the rules before they can post. */
    const val RULES_VERSION = 3

    fun rulesDue(storedVersion: Int): Boolean =
        storedVersion < RULES_VERSION

    /**
     * True when the uncleared flags (flags minus cleared) plus this report reach
     * AUTO_HIDE_FLAGS, so the post is hidden.
     */
    fun hiddenAfterReport(flags: Int, cleared: Int): Boolean = flags + 1 - cleared >= AUTO_HIDE_FLAGS

    const val AUTO_HIDE_FLAGS = 3

    /** Reasons of kind 's' are serious and have their own daily cap. */
    data class ReportReason(
        val label: String,
        val stored: String,
        val kind: Char,
        /** Hidden in adult, which has no nudity rule. */
        val cleanOnly: Boolean = false,
    ) {
        val serious get() = kind == 's'
    }

    val REPORT_REASONS = listOf(
        ReportReason("Nudity or sexual", "Nudity or sexual", 'n', cleanOnly = true),
        ReportReason("Hate speech or racism", "Hate speech or racism", 'n'),
        ReportReason("Harassment or threats", "Harassment or threats", 'n'),
        ReportReason("Politics", "$POLITICS_PREFIX Politics", 'n'),
        ReportReason("Spam or scam", "Spam or scam", 'n'),
        ReportReason("Asking for money or gifts", "Asking for money or gifts", 'n'),
        ReportReason("Looks under 18", "$MINOR_PREFIX Looks under 18", 's'),
        ReportReason(
            "This is me / shared without my consent",
            "$NCII_PREFIX This is me / shared without my consent",
            's',
        ),
        ReportReason("Something else", "Something else", 'n'),
    )

    /** The report reasons offered in an edition. */
    fun reportReasons(ed: String): List<ReportReason> =
        REPORT_REASONS.filter { isClean(ed) || !it.cleanOnly }

    const val POLITICS_PREFIX = "POLITICS:"

    const val NCII_PREFIX = "NCII:"
    const val MINOR_PREFIX = "MINOR:"

    const val NO_POLITICS = "No politics: no posts about political parties, candidates, elections, " +
        "politicians or political arguments. A political post is removed and the poster is banned " +
        "from the Lounge for good."

    /** Shown before posting text that looks political. */
    const val POLITICS_WARNING_TITLE = "Politics isn't allowed"
    const val POLITICS_WARNING =
        "Politics isn't allowed in the Lounge and gets you banned for good. " +
            "Post anyway?"

    /** Fields of a report on a Lounge post. */
    fun reportFields(
        reporterUid: String,
        postId: String,
        storedReason: String,
        postText: String,
        postFrom: String,
    ): Map<String, Any> = mapOf(
        "reporterUid" to reporterUid,
        "targetType" to "lounge_post",
        "targetId" to "lounge_posts/$postId",
        "reason" to storedReason.take(500),
        "postText" to postText,
        "postFrom" to postFrom,
    )

    /**
     * Bans match by a one way hash of the Google id, with a fixed prefix,
     * instead of the id itself.
     */
    fun banKeyOf(googleId: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("fensalia-loungeban:$googleId".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    // ---------- Per person bans ----------

    fun banText(untilMillis: Long): String = if (untilMillis >= FOREVER_FROM) {
        "You can't post or report in the Lounge any more."
    } else {
        val format = SimpleDateFormat("MMM d", Locale.US)
        format.timeZone = TimeZone.getDefault()
        "You can't post or report in the Lounge until " +
            format.format(Date(untilMillis)) + "."
    }

    // ---------- Profile structure ----------

    const val NO_PROFILE = "Make your dating profile first to use the Lounge."
    const val NO_PROFILE_MINGLE = "Make your profile first to use the Lounge."
    fun noProfileText(ed: String) = if (ed == ED_MINGLE) NO_PROFILE_MINGLE else NO_PROFILE

    const val UPDATE_APP = "Update the app to post in the Lounge."

    const val CLOSED = "The Lounge is closed for new posts right now."

    const val ROOM_BUSY = "The Lounge is busy today. Try again tomorrow."

    const val COULD_NOT_POST = "Couldn't post. Please try again."

    const val UNDER_REVIEW = "This post is being reviewed and can't be deleted right now."

    /** Shown when a post was refused and no blocker explains why. */
    const val REFUSED_POST =
        "Couldn't post. The room may be full for today, or your profile just changed. " +
            "Try again later."
    fun profilesOf(ed: String) = if (ed == ED_MINGLE) "m_profiles" else "d_profiles"

    // ---------- Persons limits ----------

    /** A ban ending at or after this time (the year 3000) is for good. */
    private const val FOREVER_FROM = 32_503_680_000_000L

    /** Why the person can't post right now, or null if they can. */
    fun postBlocker(state: PostState, now: Long, today: Long, pic: Boolean): String? = when {
        !state.hasProfile -> noProfileText(state.ed)
        state.banUntil != null && state.banUntil > now -> banText(state.banUntil)
        !state.open -> CLOSED
        state.tooOld -> UPDATE_APP
        state.me == null -> "Tap Got it on the Lounge rules to join first."
        postsLeftToday(state.me, today) == 0 ->
            "You've posted $POSTS_PER_DAY times today. You can post again tomorrow."
        slowModeSecondsLeft(state.me.lastPostAt, now) > 0 ->
            slowModeText(slowModeSecondsLeft(state.me.lastPostAt, now))
        pic && unlockInMs(state.me.joinedAt, now) > 0 ->
            unlockText(unlockInMs(state.me.joinedAt, now))
        pic && picsLeftToday(state.me, today) == 0 ->
            "You've posted $PICS_PER_DAY pictures today. You can post more tomorrow."
        state.roomFull -> ROOM_BUSY
        else -> null
    }

    /** Text for a refused post: the blocker if there is one, else the general line. */
    fun refusedPostText(state: PostState, now: Long, today: Long, pic: Boolean): String =
        postBlocker(state, now, today, pic) ?: REFUSED_POST

    fun slowModeSecondsLeft(lastPostAt: Long?, now: Long): Int {
        if (lastPostAt == null) return 0
        val left = lastPostAt + SLOW_MODE_MS - now
        return if (left < 0) 0 else (left / 1000 + 1).toInt()
    }

    fun slowModeText(seconds: Int) = "You can post again in $seconds s"

    fun postsLeftToday(me: Me, today: Long): Int =
        if (me.day == today) (POSTS_PER_DAY - me.posts).coerceAtLeast(0) else POSTS_PER_DAY

    fun picsLeftToday(me: Me, today: Long): Int =
        if (me.day == today) (PICS_PER_DAY - me.pics).coerceAtLeast(0) else PICS_PER_DAY

    fun picsLeftText(left: Int) = "$left of $PICS_PER_DAY pictures left today"

    fun unlockText(leftMs: Long): String {
        val hours = ceil(leftMs / 3_600_000.0).toInt().coerceAtLeast(1)
        val when_ = if (hours <= 1) "in less than an hour" else "in about $hours hours"
        return "Pictures unlock 24 hours after you joined the Lounge ($when_)."
    }

    fun unlockInMs(joinedAt: Long?, now: Long): Long {
        if (joinedAt == null) return SEASONED_MS
        val left = joinedAt + SEASONED_MS - now
        return if (left < 0) 0 else left + 1
    }

    fun seasoned(me: Me?, now: Long): Boolean = me != null && unlockInMs(me.joinedAt, now) == 0L

    /** Why the person can't report right now, or null if they can. */
    fun reportBlocker(
        me: Me?,
        banUntil: Long?,
        now: Long,
        today: Long,
        serious: Boolean,
        discussions: Boolean = false,
    ): String? = when {
        banUntil != null && banUntil > now -> banText(banUntil)
        me == null -> "Tap Got it on the Lounge rules to join first."
        unlockInMs(me.joinedAt, now) > 0L -> if (discussions) {
            "You can report topics and replies 24 hours after you joined the Lounge."
        } else {
            "You can report Lounge posts 24 hours after you joined the Lounge."
        }
        reportsLeftToday(me, today) == 0 -> if (discussions) {
            "You've sent as many reports as you can today. Try again tomorrow."
        } else {
            "You've sent as many Lounge reports as you can today. Try again tomorrow."
        }
        serious && seriousLeftToday(me, today) == 0 ->
            "You've sent as many of these reports as you can today. If someone is in danger, call 911."
        else -> null
    }

    fun reportsLeftToday(me: Me, today: Long): Int =
        if (me.rday == today) (REPORTS_PER_DAY - me.reports).coerceAtLeast(0) else REPORTS_PER_DAY

    fun seriousLeftToday(me: Me, today: Long): Int =
        if (me.rday == today) (SERIOUS_REPORTS_PER_DAY - me.sreports).coerceAtLeast(0)
        else SERIOUS_REPORTS_PER_DAY

    data class ReportCounts(val rday: Long, val reports: Int, val sreports: Int)

    /** The report counts after one more report; they restart on a new day. */
    fun countsAfterReport(me: Me, today: Long, serious: Boolean): ReportCounts {
        val sameDay = me.rday == today
        val base = if (sameDay) me.reports else 0
        val sBase = if (sameDay) me.sreports else 0
        return ReportCounts(
            today,
            base + 1,
            sBase + if (serious) 1 else 0,
        )
    }

    data class Me(
        val joinedAt: Long?,
        val lastActAt: Long? = null,
        val lastPostAt: Long? = null,
        val lastPostId: String = "",
        val day: Long = 0,
        val posts: Int = 0,
        val pics: Int = 0,
        val rday: Long = 0,
        val reports: Int = 0,
        val sreports: Int = 0,
        val lastFlagId: String = "",
        val dLastAt: Long? = null,
        val dLastId: String = "",
        val dDay: Long = -1,
        val dReplies: Int = 0,
        val sDay: Long = -1,
        val sCount: Int = 0,
        val lastSugId: String = "",
        val lastSugAt: Long? = null,
        val lastDFlagId: String = "",
    )

    data class PostState(
        val hasProfile: Boolean,
        val open: Boolean,
        val tooOld: Boolean,
        val banUntil: Long?,
        val me: Me?,
        val roomFull: Boolean = false,
        val ed: String,
    )

    // ---------- the day's counts ----------

    data class PostCounts(val day: Long, val posts: Int, val pics: Int)

    /** The post counts after one more post; they restart on a new day. */
    fun countsAfterPost(me: Me, today: Long, withPic: Boolean): PostCounts {
        val sameDay = me.day == today
        return PostCounts(
            today,
            (if (sameDay) me.posts else 0) + 1,
            (if (sameDay) me.pics else 0) + if (withPic) 1 else 0,
        )
    }

    // ---------- pending pictures ----------

    fun pendingPicText(why: String?): String = if (why.isNullOrBlank()) {
        PIC_STILL_POSTING
    } else {
        "$PIC_NOT_SENT $why $PIC_RETRIED"
    }

    /** Keeps the message only if it is one of the two known reasons. */
    fun pendingPicWhy(message: String?, paused: String, tooMany: String): String? =
        if (message == paused || message == tooMany) message else null

    const val ALL_SUBTITLE = "Everyone in the country"
    const val NEAR_SUBTITLE = "People around you (an area about 70 miles across)"
    const val NEAR_WARNING = "Near me posts show people around you that you're nearby."

    const val ED_MINGLE = "mingle"
    const val ED_ADULT = "adult"
    const val ED_PLAY = "play"

    /**
     * Posts that were on screen before and have since fallen out of a full page:
     * not in the new page and no newer than its oldest post.
     */
    fun slidOut(before: List<Post>, after: List<Post>, afterFull: Boolean): List<Post> {
        if (!afterFull) return emptyList()
        val oldest = after.mapNotNull { it.createdAt }.minOrNull() ?: return emptyList()
        val inAfter = after.mapTo(HashSet()) { it.id }
        return before.filter { it.id !in inAfter && it.createdAt != null && it.createdAt <= oldest }
    }

    fun feed(live: List<Post>, slid: List<Post>, older: List<Post>): List<Post> =
        (live + slid + older)
            .distinctBy { it.id }
            .sortedByDescending { it.createdAt ?: Long.MAX_VALUE }

    fun ago(createdAt: Long?, now: Long): String {
        if (createdAt == null) return "just now"
        val mins = ((now - createdAt) / 60_000).coerceAtLeast(0L)
        return when {
            mins < 1L -> "just now"
            mins < 60L -> "$mins min ago"
            mins < 1440L -> "${mins / 60} h ago"
            else -> "${mins / 1440} d ago"
        }
    }

    // ---------- picture checks ----------

    /** How a post shows its picture. */
    enum class PicShow { NONE, HELD, SHOW, WAITING_MINE, WAITING_OTHERS }

    /**
     * A picture that isn't ok yet is waiting for a check, so the text shows right
     * away with a caption in place of the picture.
     */
    fun picShow(p: Post, me: String): PicShow = when {
        !p.hasPic -> PicShow.NONE
        p.picHeld -> PicShow.HELD
        p.picOk -> PicShow.SHOW
        p.from == me -> PicShow.WAITING_MINE
        else -> PicShow.WAITING_OTHERS
    }

    const val PIC_WAITING_MINE = "Waiting for a check"
    const val PIC_HELD = "Picture held for review"
    const val PIC_STILL_POSTING = "Your picture is still being posted"
    const val PIC_NOT_SENT = "Your picture isn't sent for a check yet."
    const val PIC_RETRIED = "It's tried again each time you open the Lounge."
    const val PIC_WAITING_OTHERS = "Picture waiting for a check"
    const val PIC_GONE = "Picture not available"
    const val PICS_OFF = "Pictures are off in the Lounge."
    const val PICS_CHECKED = "Pictures are checked by an admin before anyone else sees them. " +
        "Your text shows right away."

    const val PHONE_CHECK = "Your phone checks each picture before it's sent. If it might " +
        "break the no-nudity rule, you can pick a different one or ask a person to check it."

    const val PIC_AFTER_POST = "Your picture shows to others once an admin has checked it."
    const val MEME_APPROVED = "Your Lounge picture is up."

    const val PUBLIC_SENTENCE = "The Lounge is public to everyone in the room. Blocking hides " +
        "people from your Lounge, and you from theirs, in the app."

    fun rules(ed: String): List<String> = buildList {
        add(
            "No hate speech or racism: never attack, insult, threaten or put down anyone because of " +
                "their race, ethnicity, nationality, religion, sex, gender identity, sexual orientation, " +
                "disability, age or a serious illness. No hate symbols or slurs."
        )
        add("No harassment, bullying, threats or stalking, and never encourage violence or self-harm.")
        add(NO_POLITICS)
        add(
            "No scams, selling, ads or spam, and don't ask for money or gifts. No links, web addresses, " +
                "phone numbers or contact handles."
        )
        add(
            "Don't pretend to be someone else. Never share anyone's private details (like their address, " +
                "phone number or workplace) or photos of other people without their consent (memes are fine)."
        )
        add("Nothing illegal: no selling drugs or weapons, and no promoting crime.")
        add("18 and over only. Never post anything involving a person under 18.")
        if (isClean(ed)) {
            add("No nudity or sexual pictures.")
        }
        add(PICS_CHECKED)
        if (isClean(ed)) {
            add(PHONE_CHECK)
        }
        add("Posts and pictures are deleted within a few days after they are 30 days old.")
        if (Discussions.offered(ed)) {
            add(
                "Discussions follow these rules too. A suggested topic shows once an admin approves it. " +
                    "Replies show right away and are deleted after 90 days."
            )
        }
        add(
            "Reported posts are checked. Anything that breaks these rules can be removed, and people can " +
                "be banned from the Lounge or the app, for a while or for good."
        )
        add(PUBLIC_SENTENCE)
    }

    enum class PostStep { RULES, POLITICS_WARNING, FIRST_POST, POST }

    /** What to show before a post goes out: rules, the politics warning, the first-post note, or nothing. */
    fun postStep(rulesVersionSeen: Int, text: String, firstPostSeen: Boolean, warned: Boolean = false): PostStep =
        when {
            rulesDue(rulesVersionSeen) -> PostStep.RULES
            !warned && LoungeText.looksPolitical(text) -> PostStep.POLITICS_WARNING
            !firstPostSeen -> PostStep.FIRST_POST
            else -> PostStep.POST
        }

    fun nextStep(visible: Int, autoPages: Int, pageFull: Boolean): PageStep = when {
        !pageFull -> PageStep.END
        visible >= MIN_VISIBLE -> PageStep.WAIT_FOR_SCROLL
        autoPages >= EXTRA_PAGES -> PageStep.LOAD_MORE_BUTTON
        else -> PageStep.FETCH
    }

    fun pageFull(size: Int, oldest: Long?, now: Long): Boolean =
        size >= PAGE_SIZE && (oldest == null || oldest > cutoffMillis(now))

    enum class PageStep { FETCH, WAIT_FOR_SCROLL, LOAD_MORE_BUTTON, END }

    // ---------- paging ----------

    /** Posts created at or before this time are too old to show. */
    fun cutoffMillis(now: Long): Long = now - MAX_AGE_MS

    fun visible(p: Post, me: String, blocked: Set<String>, reportedByMe: Set<String>, now: Long): Boolean {
        if (p.from != me && (p.hidden || p.from in blocked || p.id in reportedByMe)) return false
        return p.createdAt?.let { it > cutoffMillis(now) } ?: true
    }

    fun canDelete(p: Post, me: String): Boolean {
        if (p.from != me || p.hidden || p.hold) return false
        // Serious flags that aren't all cleared block deletion.
        return p.sflags == p.scleared
    }

    /** A post without a name shows "Someone". */
    fun authorName(postName: String): String = if (postName.isBlank()) "Someone" else postName

    data class Post(
        val id: String,
        val ed: String,
        val room: String,
        val cell: String,
        val from: String,
        val name: String,
        val text: String,
        val pic: String, // "" if none
        val picW: Int,
        val picH: Int,
        val picHash: String,
        val chk: String,
        val createdAt: Long?,
        val hidden: Boolean,
        val hold: Boolean,
        val flags: Int,
        val cleared: Int,
        val sflags: Int,
        val scleared: Int,
        val picOk: Boolean = false,
    ) {
        val hasPic: Boolean get() = pic.isNotEmpty()

        val isGif get() = pic.endsWith(".gif")

        val picHeld: Boolean get() = sflags > scleared
    }
}
