package com.fensalia.core.data

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.media.LoungePictures
import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.MediaException
import com.fensalia.core.media.ReviewCounter
import com.fensalia.core.media.ReviewIds
import com.fensalia.core.media.ReviewItem
import com.fensalia.core.media.ReviewRepository
import com.fensalia.core.util.Away
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.Discussions
import com.fensalia.core.util.Geo
import com.fensalia.core.util.Lounge
import com.fensalia.core.util.LoungeConfig
import com.fensalia.core.util.ServerClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * The Lounge's data side for edition [ed]: posts in `lounge_posts`, each member's counters in
 * `lounge_me`, the switches in `app_config/lounge`, pictures through the media server and the
 * review, reports in `reports`. What this phone reported, and pictures whose hand-over to the
 * check is still to be retried, are kept in the "lounge" preferences.
 */
class LoungeRepository(context: Context, val ed: String) {

    private val app = context.applicationContext
    private val db = FirebaseFirestore.getInstance()
    private val posts = db.collection("lounge_posts")
    private val flags = db.collection("lounge_flags")
    private val prefs: SharedPreferences = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The review that checks Lounge pictures. */
    val review = ReviewRepository(ReviewIds.appFor(ed), ed)

    /** Who posts: the first name and spot of this edition's profile; [hidden] when it doesn't show. */
    data class MyProfile(val name: String, val latE2: Int, val lngE2: Int, val hidden: Boolean)

    class Page(val posts: List<Lounge.Post>, val last: DocumentSnapshot?, val full: Boolean)

    enum class ReportResult { SENT, ALREADY }

    private fun me() = GoogleSignIn.uid()

    private fun meRef(): DocumentReference = db.collection("lounge_me").document(me())

    suspend fun config(): LoungeConfig =
        LoungeConfig.parse(db.collection("app_config").document("lounge").get().await().data)

    /** Null without a profile in this edition. */
    suspend fun myProfile(): MyProfile? {
        val p = db.collection(Lounge.profilesOf(ed)).document(me()).get().await()
        if (!p.exists()) return null
        val away = Away.isAway(p.getTimestamp("awayUntil")?.toDate()?.time, System.currentTimeMillis())
        return MyProfile(
            p.getString("name") ?: "", (p.getLong("latE2") ?: 0).toInt(), (p.getLong("lngE2") ?: 0).toInt(),
            p.getBoolean("hidden") == true || p.getBoolean("visible") == false || away,
        )
    }

    /** Null until the rules were agreed to. */
    suspend fun myCounters(): Lounge.Me? = meOf(meRef().get().await())

    /** Agrees to the rules: the counters start, from the first time only. */
    suspend fun join() {
        val ref = meRef()
        if (ref.get().await().exists()) ref.update("lastActAt", FieldValue.serverTimestamp()).await()
        else ref.set(mapOf("joinedAt" to FieldValue.serverTimestamp(), "lastActAt" to FieldValue.serverTimestamp())).await()
    }

    /** When a ban on this Google account ends, or null without one. */
    suspend fun banUntil(): Long? {
        val googleId = FirebaseAuth.getInstance().currentUser?.providerData
            ?.firstOrNull { it.providerId == "google.com" }?.uid ?: return null
        return db.collection("lounge_bans").document(Lounge.banKeyOf(googleId)).get().await()
            .getTimestamp("until")?.toDate()?.time
    }

    /** The account's age check (the adult edition's gate), from its ID token. */
    suspend fun hasAge18(): Boolean =
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.await()?.claims?.get("age18") == true

    /** Learns the server clock from a server timestamp written and read back. */
    suspend fun syncClock() {
        val ref = db.collection("clock").document(me())
        ref.set(mapOf("at" to FieldValue.serverTimestamp())).await()
        ref.get().await().getTimestamp("at")?.toDate()?.time?.let { ServerClock.learn(it, System.currentTimeMillis()) }
    }

    suspend fun myMemeItems(): List<ReviewItem> = review.mine().filter { it.isMeme }

    // ── The feed ─────────────────────────────────────────────────────────────

    /** Newest first; the near room only in [cells]. */
    fun query(room: String, cells: List<String>): Query {
        val base = posts.whereEqualTo("ed", ed).whereEqualTo("room", room)
        val near = if (room == Lounge.ROOM_NEAR) base.whereIn("cell", cells.ifEmpty { listOf("") }) else base
        return near.orderBy("createdAt", Query.Direction.DESCENDING).limit(Lounge.PAGE_SIZE.toLong())
    }

    suspend fun page(q: Query, after: DocumentSnapshot?): Page =
        pageOf((after?.let { q.startAfter(it) } ?: q).get().await().documents)

    /** The first page, again on every change. */
    fun live(q: Query): Flow<Page> = callbackFlow {
        val reg = q.addSnapshotListener { snap, error ->
            if (error != null) close(error) else if (snap != null) trySend(pageOf(snap.documents))
        }
        awaitClose { reg.remove() }
    }

    private fun pageOf(docs: List<DocumentSnapshot>) =
        Page(docs.mapNotNull { runCatching { postOf(it) }.getOrNull() }, docs.lastOrNull(), docs.size >= Lounge.PAGE_SIZE)

    // ── Posting ──────────────────────────────────────────────────────────────

    /**
     * Posts [text] to [room] as [profile], with [picture] when there is one: the picture goes to the
     * media server first, the post and the day's counts in one transaction, then the picture to the
     * check (retried by [retryPending] until it is handed over). Returns the post id.
     */
    suspend fun post(room: String, profile: MyProfile, text: String, picture: LoungePictures.Prepared?, note: BotNote?): String {
        val ref = posts.document()
        val pic = picture?.let { p ->
            val client = MediaClient(app)
            val (key, seal) = client.uploadMeme(p.bytes, p.contentType, ed)
            client.uploadThumb(key, p.thumb)
            val size = LoungePictures.decode(p.bytes).let { it.width to it.height }
            Triple(key, seal ?: "", size)
        }
        val cell = if (room == Lounge.ROOM_NEAR) Geo.cellOfE2(profile.latE2, profile.lngE2) else ""
        val today = ServerClock.today()
        val config = config()
        val data = mapOf(
            "ed" to ed, "room" to room, "cell" to cell, "from" to me(), "name" to profile.name.take(Lounge.NAME_MAX),
            "text" to text.trim().take(Lounge.TEXT_MAX), "pic" to (pic?.first ?: ""),
            "picW" to (pic?.third?.first ?: 0), "picH" to (pic?.third?.second ?: 0), "picHash" to (pic?.second ?: ""),
            "chk" to if (Lounge.postsChk(ed)) "pending" else "", "createdAt" to FieldValue.serverTimestamp(),
            "hidden" to false, "hold" to false, "flags" to 0, "cleared" to 0, "sflags" to 0, "scleared" to 0,
            "picOk" to false,
        )
        val dayRef = db.collection("lounge_day").document(Lounge.dayDocId(ed, room, cell, today))
        db.runTransaction<Unit> { t ->
            val me = meOf(t.get(meRef()))
                ?: throw FirebaseFirestoreException("Not joined", FirebaseFirestoreException.Code.FAILED_PRECONDITION)
            val day = t.get(dayRef)
            val full = (day.getLong("posts") ?: 0) >= config.roomPostsPerDay ||
                (pic != null && (day.getLong("pics") ?: 0) >= config.roomPicsPerDay)
            if (full) throw FirebaseFirestoreException(Lounge.ROOM_BUSY, FirebaseFirestoreException.Code.FAILED_PRECONDITION)
            val counts = Lounge.countsAfterPost(me, today, pic != null)
            t.set(ref, data)
            t.update(meRef(), mapOf(
                "lastActAt" to FieldValue.serverTimestamp(), "lastPostAt" to FieldValue.serverTimestamp(),
                "lastPostId" to ref.id, "day" to counts.day, "posts" to counts.posts, "pics" to counts.pics,
            ))
            t.set(dayRef, mapOf("posts" to FieldValue.increment(1), "pics" to FieldValue.increment(if (pic != null) 1L else 0L)), SetOptions.merge())
            Unit
        }.await()
        if (pic != null) {
            edit(PENDING_FILE) { it + "${ref.id}|${pic.first}|${note?.toJson().orEmpty()}" }
            retryPending()
        }
        return ref.id
    }

    /** Hands waiting pictures over to the check, then tells the media server they may go live. */
    suspend fun retryPending() {
        for (entry in prefs.getStringSet(PENDING_FILE, emptySet()).orEmpty()) {
            val (postId, key, note) = entry.split('|', limit = 3).takeIf { it.size == 3 } ?: continue
            try {
                review.fileMeme(postId, key, BotNote.fromJson(note))
                edit(PENDING_FILE) { it - entry }
                edit(PENDING_LIVE) { it + postId }
                prefs.edit().remove(WHY + postId).apply()
            } catch (e: CancellationException) {
                throw e
            } catch (e: MediaException) {
                Lounge.pendingPicWhy(e.message, ReviewRepository.PAUSED, ReviewCounter.TOO_MANY)?.let { prefs.edit().putString(WHY + postId, it).apply() }
            }
        }
        for (postId in pendingLive()) {
            runCatching { MediaClient(app).loungeLive(postId) }.onSuccess { edit(PENDING_LIVE) { it - postId } }
        }
    }

    /** Post ids whose picture still waits to go live. */
    fun pendingLive(): Set<String> = prefs.getStringSet(PENDING_LIVE, emptySet()).orEmpty()

    /** Post ids whose picture still waits to be handed to the check. */
    fun pendingFile(): Set<String> = prefs.getStringSet(PENDING_FILE, emptySet()).orEmpty().map { it.substringBefore('|') }.toSet()

    /** Why a waiting picture wasn't handed over, by post id, when it was refused for a known reason. */
    fun pendingFileWhy(): Map<String, String> =
        pendingFile().mapNotNull { id -> prefs.getString(WHY + id, null)?.let { id to it } }.toMap()

    /** Deletes my post, its picture and what this phone waits to do for it. */
    suspend fun delete(post: Lounge.Post) {
        posts.document(post.id).delete().await()
        if (post.hasPic) runCatching { MediaClient(app).delete(post.pic) }
        edit(PENDING_FILE) { s -> s.filterNot { it.startsWith(post.id + "|") }.toSet() }
        edit(PENDING_LIVE) { it - post.id }
        prefs.edit().remove(WHY + post.id).apply()
    }

    // ── Reports ──────────────────────────────────────────────────────────────

    /** Reports [post] once: the flag, the report, the post's counts and mine; the picture is looked at again. */
    suspend fun report(post: Lounge.Post, reason: Lounge.ReportReason, details: String): ReportResult {
        val uid = me()
        val flag = flags.document(Lounge.flagId(post.id, uid))
        if (runCatching { flag.get().await().exists() }.getOrDefault(false)) {
            markReported(post.id)
            return ReportResult.ALREADY
        }
        val target = posts.document(post.id)
        val today = ServerClock.today()
        val report = db.collection("reports").document()
        // One transaction, so two reports at once both count and the hide threshold sees both.
        db.runTransaction<Unit> { tx ->
            val t = tx.get(target)
            if (!t.exists()) throw IllegalStateException("That is gone.")
            val me = meOf(tx.get(meRef())) ?: throw IllegalStateException("Not joined")
            val counts = Lounge.countsAfterReport(me, today, reason.serious)
            val prevFlags = (t.getLong("flags") ?: 0L).toInt()
            tx
                .set(report, Lounge.reportFields(uid, post.id, Discussions.storedReason(reason, details), t.getString("text") ?: "",
                    t.getString("from") ?: "") + ("createdAt" to FieldValue.serverTimestamp()))
                .set(flag, mapOf("post" to post.id, "by" to uid, "at" to FieldValue.serverTimestamp(), "kind" to reason.kind.toString()))
                .update(target, mapOf(
                    "flags" to prevFlags + 1,
                    "sflags" to (t.getLong("sflags") ?: 0L).toInt() + if (reason.serious) 1 else 0,
                    "hidden" to (t.getBoolean("hidden") == true || Lounge.hiddenAfterReport(prevFlags, (t.getLong("cleared") ?: 0L).toInt())),
                ))
                .update(meRef(), mapOf(
                    "lastActAt" to FieldValue.serverTimestamp(), "rday" to counts.rday, "reports" to counts.reports,
                    "sreports" to counts.sreports, "lastFlagId" to flag.id, "lastRepId" to report.id,
                ))
            Unit
        }.await()
        markReported(post.id)
        if (post.hasPic) runCatching { MediaClient(app).loungeReported(post.id) }
        return ReportResult.SENT
    }

    fun reportedByMe(): Set<String> = prefs.getStringSet(REPORTED, emptySet()).orEmpty()

    private fun markReported(id: String) = edit(REPORTED) { (if (it.size >= 1000) it.drop(it.size - 999).toSet() else it) + id }

    private fun edit(key: String, change: (Set<String>) -> Set<String>) =
        prefs.edit().putStringSet(key, change(prefs.getStringSet(key, emptySet()).orEmpty())).apply()

    companion object {
        const val PREFS = "lounge"
        private const val REPORTED = "loungeReported"
        private const val PENDING_FILE = "loungePendingFile"
        private const val PENDING_LIVE = "loungePendingLive"
        private const val WHY = "loungePendingWhy_"

        /** Forgets what this phone keeps of the Lounge (sign-out). */
        fun clearLocal(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit()
        }

        private fun DocumentSnapshot.ms(k: String): Long? =
            getTimestamp(k, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate()?.time

        private fun DocumentSnapshot.int(k: String) = (getLong(k) ?: 0L).toInt()

        /** A member's Lounge counters, or null when they haven't joined. */
        fun meOf(d: DocumentSnapshot): Lounge.Me? = if (!d.exists()) null else Lounge.Me(
            d.ms("joinedAt"), d.ms("lastActAt"), d.ms("lastPostAt"), d.getString("lastPostId") ?: "",
            d.getLong("day") ?: 0, d.int("posts"), d.int("pics"), d.getLong("rday") ?: 0, d.int("reports"),
            d.int("sreports"), d.getString("lastFlagId") ?: "", d.ms("dLastAt"), d.getString("dLastId") ?: "",
            d.getLong("dDay") ?: -1, d.int("dReplies"), d.getLong("sDay") ?: -1, d.int("sCount"),
            d.getString("lastSugId") ?: "", d.ms("lastSugAt"), d.getString("lastDFlagId") ?: "",
        )

        fun postOf(d: DocumentSnapshot) = Lounge.Post(
            d.id, d.getString("ed") ?: "", d.getString("room") ?: "", d.getString("cell") ?: "",
            d.getString("from") ?: "", d.getString("name") ?: "", d.getString("text") ?: "", d.getString("pic") ?: "",
            d.int("picW"), d.int("picH"), d.getString("picHash") ?: "", d.getString("chk") ?: "", d.ms("createdAt"),
            d.getBoolean("hidden") == true, d.getBoolean("hold") == true, d.int("flags"), d.int("cleared"),
            d.int("sflags"), d.int("scleared"), d.getBoolean("picOk") == true,
        )
    }
}
