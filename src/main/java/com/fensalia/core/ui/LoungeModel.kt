/*
 * Holds the Compose-observable state of the lounge screen: config, the user's profile and limits,
 * block and report sets, and a post feed built from a first page plus older pages. loadAll runs
 * every fetch in parallel through fetchAll, then launches LoungeModelRetryPending and, when a
 * profile exists, LoungeModelLoadMemeDecisions. restartFeed clears the feed, bumps generation,
 * builds a query for the current room and attaches the first page, while loadOlder pages backward
 * from a cursor and may chain further fetches on its own. Feed coroutines compare the generation
 * they captured so results from a replaced feed are dropped, and close stops the listener and the
 * picture check.
 */
package com.fensalia.core.ui

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.data.LoungeRepository
import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.PictureBot
import com.fensalia.core.media.ReviewCounter
import com.fensalia.core.media.ReviewItem
import com.fensalia.core.media.ReviewStore
import com.fensalia.core.util.BotConfig
import com.fensalia.core.util.Discussions
import com.fensalia.core.util.Lounge
import com.fensalia.core.util.LoungeConfig
import com.fensalia.core.util.ServerClock

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class LoungeModel(
    val context: Context,
    val edition: LoungeEdition,
    val scope: CoroutineScope,
) {
    val repo = LoungeRepository(context, edition.ed)
    val prefs: SharedPreferences = context.getSharedPreferences("lounge", Context.MODE_PRIVATE)
    /**
     * If GoogleSignIn.uid() throws, me falls back to an empty string instead of failing
     * construction; shown() passes it to Lounge.visible.
     */
    val me = runCatching { GoogleSignIn.uid() }.getOrDefault("")

    val check = edition.newPictureCheck(context)
    /**
     * Null when the edition does not check pictures, so the bot?.config assignment in fetchAll is
     * skipped.
     */
    val bot = if (edition.checksPictures) PictureBot.of(check, BotConfig.DEFAULT) else null

    var loaded by mutableStateOf(false)
    var config by mutableStateOf(LoungeConfig.CLOSED)
    var profile by mutableStateOf<LoungeRepository.MyProfile?>(null)
    var counters by mutableStateOf<Lounge.Me?>(null)
    var banUntil by mutableStateOf<Long?>(null)
    var age18 by mutableStateOf(false)

    // Both ways at once.
    var blocked by mutableStateOf<Set<String>>(emptySet())
    /**
     * Set from the full exclusion list in fetchAll; shown() filters on blocked and leaveOut
     * together.
     */
    var leaveOut by mutableStateOf<Set<String>>(emptySet())
    /**
     * These sets are read synchronously from the repository at construction, before loadAll runs.
     */
    var reported by mutableStateOf<Set<String>>(repo.reportedByMe())
    var pendingLive by mutableStateOf<Set<String>>(repo.pendingLive())
    var pendingFile by mutableStateOf<Set<String>>(repo.pendingFile())
    var pendingFileWhy by mutableStateOf<Map<String, String>>(repo.pendingFileWhy())

    var reviewAccount by mutableStateOf<ReviewStore.Account?>(null)
    var memeRejected by mutableStateOf<List<ReviewItem>>(emptyList())
    var memeApproved by mutableStateOf(false)
    var picNote by mutableStateOf<String?>(null)

    /**
     * Restored from the "loungeRoom" preference; pickRoom writes it back.
     */
    var room by mutableStateOf(Lounge.roomOrDefault(prefs.getString("loungeRoom", null)))
    var roomFull by mutableStateOf(false)
    var adultPics by mutableStateOf(prefs.getBoolean("loungeAdultPics", false))
    var revealed by mutableStateOf(emptySet<String>())
    var showRules by mutableStateOf(false)
    var loadError by mutableStateOf<String?>(null)
    var scrollTopTick by mutableIntStateOf(0)

    var sub by mutableStateOf(Discussions.subOrDefault(prefs.getString("loungeSub", null)))

    val discShown: Boolean get() = Discussions.offered(edition.ed) && config.discOn(edition.ed)
    /**
     * False only when discussions are shown and the "disc" sub is selected.
     */
    val postsShowing: Boolean get() = !discShown || sub != "disc"

    /**
     * Picking the current sub returns early, so the feed is not restarted for nothing; otherwise
     * the choice is persisted, then the feed restarts or the live listener is detached while
     * discussions take over.
     */
    fun pickSub(s: String) {
        if (s == sub) return
        sub = s
        prefs.edit().putString("loungeSub", s).apply()
        if (postsShowing) restartFeed() else detachLive()
    }

    /**
     * The version flag is true when this build's versionCode is below config.minDiscVersionCode;
     * the rules version reads 0 if never stored.
     */
    fun discState() = Discussions.State(
        hasProfile,
        banUntil,
        edition.versionCode < config.minDiscVersionCode,
        counters,
        prefs.getInt("loungeRulesVersion", 0),
    )
    var discRefreshTick by mutableIntStateOf(0)

    /**
     * The work runs as an async in the model's scope, so cancelling the caller cancels only the
     * await, not the reload; config is refreshed before reloadMine so discShown reflects the new
     * config.
     */
    suspend fun reloadForDiscussions() = scope.async {
        config = repo.config()
        reloadMine()
        if (!discShown) restartFeed()
    }.await()

    suspend fun refreshForDiscussions() = scope.async {
        loadAll()
        if (!discShown) restartFeed()
    }.await()

    val today: Long get() = ServerClock.today()

    /**
     * A missing or hidden profile both count as no profile, matching restartFeed's early END.
     */
    val hasProfile get() = profile != null && profile?.hidden == false
    val picsOn get() = MediaClient.isSetUp() &&
        config.picsOn(edition.ed, check.available, age18)

    var live by mutableStateOf<List<Lounge.Post>>(emptyList())
    var slid by mutableStateOf<List<Lounge.Post>>(emptyList())
    var older by mutableStateOf<List<Lounge.Post>>(emptyList())
    var step by mutableStateOf(Lounge.PageStep.WAIT_FOR_SCROLL)
    var loadingOlder by mutableStateOf(false)
    var feedLoaded by mutableStateOf(false)
    var feedError by mutableStateOf<String?>(null)
    /**
     * Merges live, slid and older through Lounge.feed, then keeps only posts Lounge.visible
     * accepts for me, the combined blocked and leaveOut set, reported and now.
     */
    fun shown(now: Long = System.currentTimeMillis()) = Lounge.feed(live, slid, older)
        .filter { Lounge.visible(it, me, blocked + leaveOut, reported, now) }

    /**
     * The version flag follows discState's pattern but compares against config.minPostVersionCode.
     */
    fun postState(now: Long) = Lounge.PostState(
        hasProfile,
        config.open(edition.ed),
        edition.versionCode < config.minPostVersionCode,
        banUntil,
        counters,
        roomFull,
        edition.ed,
    )

    /**
     * Cancellation is rethrown so it is not reported as a load error; any other failure sets
     * loadError, yet loaded still becomes true and the follow-up launches still run.
     */
    suspend fun loadAll() {
        loadError = null
        try {
            fetchAll()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            loadError = "Couldn't load the Lounge. Check your connection and pull down to try again."
        }
        loaded = true
        if (hasProfile && Lounge.rulesDue(prefs.getInt("loungeRulesVersion", 0))) showRules = true
        scope.launch(block = LoungeModelRetryPending(this))
        if (hasProfile) scope.launch(block = LoungeModelLoadMemeDecisions(this))
    }

    // Starts every fetch at once, then applies the results in a fixed order.
    internal suspend fun fetchAll() {
        // If any child fails, coroutineScope cancels the others and rethrows to loadAll, and
        // fields assigned before the failing await keep their new values.
        coroutineScope {
            val clock = async(block = LoungeModelSyncClock(this@LoungeModel))
            val cfg = async(block = LoungeModelLoadConfig(this@LoungeModel))
            val prof = async(block = LoungeModelLoadProfile(this@LoungeModel))
            val counts = async(block = LoungeModelLoadCounters(this@LoungeModel))
            val until = async(block = LoungeModelLoadBanUntil(this@LoungeModel))
            val adult = async(block = LoungeModelLoadAge18(this@LoungeModel))
            val excl = async(block = LoungeModelLoadLeaveOut())
            val rv = async(block = LoungeModelLoadReviewAccount(this@LoungeModel))
            val thresholds = async(block = LoungeModelLoadBotConfig(this@LoungeModel))
            config = cfg.await()
            bot?.config = thresholds.await()
            profile = prof.await()
            counters = counts.await()
            banUntil = until.await()
            age18 = adult.await()
            // blocked takes only blocks.either while leaveOut takes the full list.
            excl.await().let {
                blocked = it.blocks.either
                leaveOut = it.all
            }
            reviewAccount = rv.await()
            clock.await()
        }
    }

    /**
     * A failed fetch returns without touching state; items in any state other than "rejected" or
     * "approved" are ignored, and memeApproved is only ever set true here.
     */
    internal suspend fun loadMemeDecisions() {
        val items = runCatching { repo.myMemeItems() }.getOrNull() ?: return
        memeRejected = items.filter { it.state == "rejected" }
        val approved = items.filter { it.state == "approved" }
        if (approved.isNotEmpty()) {
            memeApproved = true
            MediaClient.background.launch(block = LoungeModelAcknowledgeApproved(this, approved))
        }
    }

    /**
     * The item is dropped locally first so the UI updates at once; a failed acknowledgement is
     * swallowed by runCatching on the background scope.
     */
    fun acknowledgeRejected(item: ReviewItem) {
        memeRejected = memeRejected - item
        MediaClient.background.launch {
            runCatching { repo.review.acknowledge(listOf(item)) }
        }
    }

    /**
     * Null means nothing blocks a new picture, including when no review account is loaded; the
     * pause is checked first, e.g. pauseUntilMs 5000 with now 4000 gives the pause message, then a
     * null from ReviewCounter.next means the window limit is reached.
     */
    fun reviewBlocker(now: Long): String? {
        val account = reviewAccount ?: return null
        if (account.pauseUntilMs > now) return "New pictures are paused on your account for now."
        if (ReviewCounter.next(account.count, account.windowStartMs, now) == null)
            return "You've sent as many new pictures as you can today. Try again tomorrow."
        return null
    }

    /**
     * A null profile from the repository keeps the previous one, while banUntil is overwritten
     * even with null.
     */
    suspend fun reloadMine() {
        val fresh = repo.myProfile()
        if (fresh != null) profile = fresh
        refreshCounters()
        banUntil = repo.banUntil()
    }

    suspend fun refreshCounters() {
        // On failure the previous counters are kept.
        counters = runCatching { repo.myCounters() }.getOrElse { counters }
    }

    fun pickRoom(r: String) {
        if (r == room) return
        room = r
        // Fullness belonged to the previous room, so it is cleared before the new feed starts.
        roomFull = false
        prefs.edit().putString("loungeRoom", r).apply()
        restartFeed()
    }

    private var liveJob: Job? = null
    private var query: Query? = null
    private var cursor: DocumentSnapshot? = null
    /**
     * Incremented by every restartFeed; feed coroutines capture it and discard their results if it
     * has changed.
     */
    internal var generation = 0
    /**
     * The old listener is cancelled before state is cleared so it cannot write into the new feed;
     * with no visible profile the feed ends at once with no query, and only the "near" room uses
     * cells from the profile's latE2 and lngE2.
     */
    fun restartFeed() {
        liveJob?.cancel(); generation++
        live = emptyList(); slid = emptyList(); older = emptyList(); cursor = null
        step = Lounge.PageStep.WAIT_FOR_SCROLL
        feedLoaded = false; feedError = null; loadingOlder = false

        val p = profile
        if (p == null || p.hidden) { feedLoaded = true; step = Lounge.PageStep.END; return }
        val cells = if (room == "near") {
            Lounge.cells(p.latE2, p.lngE2)
        } else emptyList()
        query = repo.query(room, cells)
        attachFirstPage()
    }

    /**
     * Read only when a first page is attached; live listening needs both config.listenLive and
     * foreground, otherwise one page is fetched.
     */
    var foreground = true
    /**
     * Returns early if restartFeed has not built a query; errors are reported only when gen still
     * matches, so a replaced feed's failure cannot overwrite the new one's state.
     */
    fun attachFirstPage() {
        val q = query ?: return
        liveJob?.cancel()
        val gen = generation
        liveJob = scope.launch {
            try {
                if (config.listenLive && foreground) {
                    repo.live(q).collect(LoungeModelFirstPageCollector(gen, this@LoungeModel))
                } else {
                    onFirstPage(repo.page(q, null))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (gen == generation) {
                    feedError = "Couldn't load posts. Pull down to try again."
                    feedLoaded = true
                }
            }
        }
    }

    fun detachLive() { liveJob?.cancel(); liveJob = null }
    /**
     * Per-batch counters for automatic paging: fetches made without user action and posts those
     * fetches made visible.
     */
    private var autoPages = 0
    private var batchVisible = 0
    /**
     * Posts that dropped off the live page move into slid, deduplicated by id, so they stay
     * listed; only the first delivery (feedLoaded false) decides step and may start auto-paging,
     * and later live updates just refresh live and slid.
     */
    internal fun onFirstPage(page: LoungeRepository.Page) {
        slid = (slid + Lounge.slidOut(live, page.posts, page.full)).distinctBy { it.id }
        live = page.posts
        moveCursor(page.last)
        if (!feedLoaded) {
            feedLoaded = true
            autoPages = 0
            batchVisible = shown().size
            step = Lounge.nextStep(batchVisible, autoPages, page.full)
            if (step == Lounge.PageStep.FETCH) { autoPages++; loadOlder(trigger = false) }
        }
    }


    /**
     * The cursor only moves to an older createdAt, so a live update cannot pull paging forward:
     * with the cursor at 100, a doc at 120 is ignored and one at 80 is taken; if either timestamp
     * is missing, the cursor stays unless none was set.
     */
    private fun moveCursor(doc: DocumentSnapshot?) {
        if (doc == null) return
        val at = doc.getTimestamp("createdAt")
        val then = cursor?.getTimestamp("createdAt")
        if (cursor == null || (at != null && then != null && at < then)) cursor = doc
    }


    /**
     * The guards allow one older fetch at a time and none before the first page; a user trigger
     * resets the batch counters, while chained calls pass false to keep counting.
     */
    fun loadOlder(trigger: Boolean) {
        val q = query ?: return
        if (loadingOlder || !feedLoaded) return
        if (trigger) { autoPages = 0; batchVisible = 0 }
        loadingOlder = true
        val gen = generation
        scope.launch {
            try {
                val before = shown().size
                val page = repo.page(q, cursor)
                if (gen != generation) return@launch
                older = older + page.posts
                moveCursor(page.last)
                // Adds only newly visible posts, clamped at zero: 10 shown before and 14 after
                // adds 4.
                batchVisible += (shown().size - before).coerceAtLeast(0)
                step = Lounge.nextStep(batchVisible, autoPages, page.full)
                // Cleared before the chained call, otherwise the loadingOlder guard would stop it.
                loadingOlder = false
                if (step == Lounge.PageStep.FETCH) { autoPages++; loadOlder(trigger = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (gen == generation) {
                    loadingOlder = false
                    step = Lounge.PageStep.LOAD_MORE_BUTTON
                }
            }
        }
    }


    /**
     * Only the live listener is cancelled here; other coroutines launched into scope keep running
     * until scope itself is cancelled.
     */
    fun close() {
        liveJob?.cancel()
        check.close()
    }
}
