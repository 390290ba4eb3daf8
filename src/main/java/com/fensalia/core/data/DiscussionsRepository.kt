/*
 * Serves the Discussions screens from Firestore: topic and reply lists are read a page at a time
 * with cursor pagination, and snapshots are mapped to model objects by the companion's converters.
 * Replies, suggestions and reports are written together with updates to the signed-in user's
 * member document in "lounge_me", through a transaction or a batch, so per-day counts and activity
 * stamps move in the same commit. Reports first look for an existing flag document, then write in
 * one transaction, retried once. Ids reported from this device are also kept in SharedPreferences.
 * The constructor's ed value scopes the topic list and new suggestions.
 */
package com.fensalia.core.data

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.util.Discussions
import com.fensalia.core.util.Lounge
import com.fensalia.core.util.ServerClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

/**
 * Data access for Discussions: topics, replies, suggestions and reports, plus a
 * local record of what this device has reported (see [reportedByMe]).
 */
class DiscussionsRepository(context: Context, val ed: String) {

    /**
     * The application context is held rather than the caller's, so the repository does not keep an
     * Activity alive.
     */
    private val app = context.applicationContext
    private val db = FirebaseFirestore.getInstance()
    private val topics = db.collection("disc_topics")
    private val suggestions = db.collection("disc_suggest")
    private val flags = db.collection("disc_flags")
    private val prefs: SharedPreferences = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * last is the cursor to pass back as after for the next page; full is true when the page
     * reached the query limit, so more may follow.
     */
    class TopicPage(val topics: List<Discussions.Topic>, val last: DocumentSnapshot?, val full: Boolean)
    class ReplyPage(val replies: List<Discussions.Reply>, val last: DocumentSnapshot?, val full: Boolean)

    private fun me() = GoogleSignIn.uid()

    /**
     * The current user's member document, keyed by uid; suggest and report read it and update it
     * in the same commit as their other writes.
     */
    private fun meRef(): DocumentReference = db.collection("lounge_me").document(me())

    private fun replyRef(topicId: String, replyId: String): DocumentReference =
        topics.document(topicId).collection("replies").document(replyId)

    // ── Topic list ───────────────────────────────────────────────────────────

    private fun topicQuery(): Query =
        topics.whereEqualTo("ed", ed).whereEqualTo("listed", true)
            .orderBy("pinned", Query.Direction.DESCENDING)
            .orderBy("lastAt", Query.Direction.DESCENDING)
            .limit(20L)

    /**
     * Pinned topics come first, then the most recent lastAt, 20 per page. last and full come from
     * the raw documents, not the mapped list, so a document that fails to map still moves the
     * cursor. For example, 20 documents with one bad one give 19 topics and full = true.
     */
    suspend fun topicPage(after: DocumentSnapshot?): TopicPage {
        val q = after?.let { topicQuery().startAfter(it) } ?: topicQuery()
        val docs = q.get().await().documents
        // A document whose mapping throws is dropped instead of failing the whole page.
        val list = docs.mapNotNull { d -> runCatching { topicOf(d) }.getOrNull() }
        return TopicPage(list, docs.lastOrNull(), docs.size >= 20)
    }

    // ── One topic ────────────────────────────────────────────────────────────

    /** Null if gone or not readable. */
    suspend fun topic(id: String): Discussions.Topic? {
        // A denied read is reported the same way as a missing document; any other Firestore error
        // still propagates.
        return try {
            val d = topics.document(id).get().await()
            if (d.exists()) topicOf(d) else null
        } catch (e: FirebaseFirestoreException) {
            if (e.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) null else throw e
        }
    }

    /** Oldest-first, hidden ones filtered in-query. */
    suspend fun replyPage(topicId: String, after: DocumentSnapshot?): ReplyPage {
        // Pages of 30, oldest first. The equality filter on hidden also leaves out reply documents
        // that have no hidden field at all.
        val base = topics.document(topicId).collection("replies")
            .whereEqualTo("hidden", false)
            .orderBy("createdAt", Query.Direction.ASCENDING)
            .limit(30L)
        val q = after?.let { base.startAfter(it) } ?: base
        val docs = q.get().await().documents
        return ReplyPage(docs.mapNotNull { d -> runCatching { replyOf(d) }.getOrNull() }, docs.lastOrNull(), docs.size >= 30)
    }

    /**
     * The reply document gets its auto id before the transaction, so that id can go into replyKey
     * and into the returned Reply. The transaction also receives the member, topic and per-day
     * documents.
     */
    suspend fun reply(topic: Discussions.Topic, name: String, text: String): Discussions.Reply {
        val uid = me()
        val ref = topics.document(topic.id).collection("replies").document()
        val topicRef = topics.document(topic.id)
        val memberRef = meRef()
        val today = ServerClock.today()
        val replyKey = Discussions.replyKey(topic.id, ref.id)
        // There is one day document for each ed and each day returned by ServerClock.today().
        val dayRef = db.collection("disc_day").document(Discussions.dayDocId(topic.ed, today))
        db.runTransaction(DiscussionsReplyTransaction(memberRef, today, ref, mapOf(
            "ed" to topic.ed, "topic" to topic.id, "from" to uid, "name" to name, "text" to text,
            "createdAt" to FieldValue.serverTimestamp(), "hidden" to false,
            "flags" to 0, "cleared" to 0, "sflags" to 0, "scleared" to 0,
        ), topicRef, replyKey, dayRef)).await()
        // Built locally after commit: createdAt is ServerClock.now(), because the stored value is
        // a server timestamp that has not been read back. Hidden and the four counters match the
        // values just written.
        return Discussions.Reply(ref.id, topic.id, topic.ed, uid, name, text, ServerClock.now(), false, 0, 0, 0, 0)
    }

    // ── Mine ─────────────────────────────────────────────────────────────────

    /** All my suggestions. */
    suspend fun mySuggestions(fromServer: Boolean = false): List<Discussions.Suggestion> =
        suggestions.whereEqualTo("from", me())
            .get(if (fromServer) Source.SERVER else Source.DEFAULT).await()
            .documents.mapNotNull { d -> runCatching { suggestionOf(d) }.getOrNull() }

    // ── Own writes ───────────────────────────────────────────────────────────

    /** Drop a reply. */
    suspend fun deleteReply(topicId: String, replyId: String) {
        replyRef(topicId, replyId).delete().await()
    }

    /** Withdraw a suggestion. */
    suspend fun deleteSuggestion(id: String) {
        suggestions.document(id).delete().await()
    }

    /**
     * One suggestion: optionally delete the prior one, then write the new one
     * and charge the day's count in one commit.
     */
    suspend fun suggest(slot: Discussions.Slot, name: String, title: String, text: String) {
        // With clearFirst, the old suggestion is deleted in its own write before anything else.
        // That delete stays in place even if the member read or the batch below then fails.
        val uid = me()
        if (slot.clearFirst) suggestions.document(slot.id).delete().await()
        // Read from the server, not the cache, so the day counts the new ones are based on are
        // current. A missing member document fails with FAILED_PRECONDITION.
        val me = LoungeRepository.meOf(meRef().get(Source.SERVER).await())
            ?: throw FirebaseFirestoreException("Not joined", FirebaseFirestoreException.Code.FAILED_PRECONDITION)
        val today = ServerClock.today()
        val count = Discussions.countsAfterSuggest(me, today)
        // The suggestion set replaces whatever is in the slot document. The member update fails if
        // that document is missing, and then neither write is committed.
        db.batch()
            .set(suggestions.document(slot.id), mapOf(
                "ed" to ed, "title" to title, "text" to text,
                "from" to uid, "name" to name, "state" to "pending", "reason" to "",
                "topic" to "", "createdAt" to FieldValue.serverTimestamp(), "decidedAt" to null,
            ))
            .update(meRef(), mapOf(
                "lastActAt" to FieldValue.serverTimestamp(),
                "sDay" to count.day, "sCount" to count.count,
                "lastSugId" to slot.id, "lastSugAt" to FieldValue.serverTimestamp(),
            ))
            .commit().await()
    }

    // ── Reports ──────────────────────────────────────────────────────────────

    suspend fun reportTopic(
        topicId: String, reason: Lounge.ReportReason, details: String
    ): LoungeRepository.ReportResult = report(topicId, null, Discussions.storedReason(reason, details), reason.kind)

    suspend fun reportReply(
        topicId: String, replyId: String, reason: Lounge.ReportReason, details: String
    ): LoungeRepository.ReportResult = report(topicId, replyId, Discussions.storedReason(reason, details), reason.kind)

    /**
     * key is the reply id when one is given, otherwise the topic id. The flag id combines key and
     * uid, so each user has at most one flag per target.
     */
    private suspend fun report(
        topicId: String, replyId: String?, storedReason: String, kind: Char
    ): LoungeRepository.ReportResult {
        val uid = me()
        val key = replyId ?: topicId
        val flagId = Discussions.flagId(key, uid)
        val flag = flags.document(flagId)
        // Check-first: an existing flag means this was already reported.
        if (runCatching { flag.get().await().exists() }.getOrDefault(false)) {
            markReported(key)
            return LoungeRepository.ReportResult.ALREADY
        }
        val target = if (replyId != null) replyRef(topicId, replyId) else topics.document(topicId)
        var err: Exception? = null
        // Two attempts; the last failure is rethrown.
        repeat(2) {
            try {
                // One transaction, so two reports at once both count and the hide threshold sees both.
                db.runTransaction<Unit> { tx ->
                    val t = tx.get(target)
                    // Thrown inside the transaction, so it is caught below like any other failure
                    // and the attempt is repeated once.
                    if (!t.exists()) throw IllegalStateException("That is gone.")
                    val prevFlags = (t.getLong("flags") ?: 0L).toInt()
                    // Kind 's' counts as an admin report: it also raises sflags and is passed as
                    // isAdmin to the member counts.
                    val isAdmin = kind == 's'
                    // The member is read inside the transaction, so its counts are consistent with
                    // the member update below.
                    val me = LoungeRepository.meOf(tx.get(meRef()))
                        ?: throw IllegalStateException("Not joined")
                    val counts = Lounge.countsAfterReport(me, ServerClock.today(), isAdmin)
                    val reportFields = if (replyId != null) {
                        Discussions.replyReportFields(
                            uid, topicId, replyId, storedReason, t.getString("text") ?: "", t.getString("from") ?: "",
                        )
                    } else {
                        Discussions.topicReportFields(
                            uid, topicId, storedReason, t.getString("title") ?: "",
                            t.getString("text") ?: "", t.getString("from") ?: "",
                        )
                    }
                    // For example, a reply with flags 2 and kind 's' goes to flags 3 and sflags
                    // +1. Any other kind leaves sflags as it was.
                    val nextFlags = prevFlags + 1
                    val nextSflags = (t.getLong("sflags") ?: 0L).toInt() + (if (isAdmin) 1 else 0)
                    val updates = mutableMapOf<String, Any>("flags" to nextFlags, "sflags" to nextSflags)
                    // Only replies get a hidden value here. It is computed from the count before
                    // this report and the stored cleared value; topics are never hidden by this
                    // method.
                    if (replyId != null) updates["hidden"] =
                        Lounge.hiddenAfterReport(prevFlags, (t.getLong("cleared") ?: 0L).toInt())
                    // The report document gets a fresh auto id, which is also stored on the member
                    // as lastRepId.
                    val reportRef = db.collection("reports").document()
                    // The report, flag, target counters and member counts commit together or not
                    // at all. Once the flag exists, later calls for this target return ALREADY.
                    tx
                        .set(reportRef, reportFields + ("createdAt" to FieldValue.serverTimestamp()))
                        .set(flag, mapOf(
                            "topic" to topicId, "reply" to (replyId ?: ""), "by" to uid,
                            "at" to FieldValue.serverTimestamp(), "kind" to kind.toString(),
                        ))
                        .update(target, updates)
                        .update(meRef(), mapOf(
                            "lastActAt" to FieldValue.serverTimestamp(),
                            "rday" to counts.rday, "reports" to counts.reports, "sreports" to counts.sreports,
                            "lastDFlagId" to flagId, "lastRepId" to reportRef.id,
                        ))
                    Unit
                }.await()
                // The local mark is written only after the commit succeeds, and on the ALREADY
                // path above.
                markReported(key)
                return LoungeRepository.ReportResult.SENT
            } catch (e: CancellationException) {
                // Cancellation is rethrown at once, so it is neither retried nor stored as the
                // report error.
                throw e
            } catch (e: Exception) {
                // Only the latest failure is kept; the first attempt's error is overwritten if the
                // second also fails.
                err = e
            }
        }
        throw err ?: IllegalStateException("Couldn't send the report.")
    }

    // Ids this device has reported, kept locally for quick feedback; capped at 1000.

    fun reportedByMe(): Set<String> = prefs.getStringSet(REPORTED, emptySet()) ?: emptySet()
    /**
     * With 1000 or more stored ids, all but 999 are dropped, and adding the new id brings the set
     * back to 1000. Which ids are dropped follows the set's iteration order, not age. A new set is
     * built instead of changing the one prefs returned.
     */
    private fun markReported(id: String) {
        val s = reportedByMe()
        val capped = if (s.size >= 1000) s.drop(s.size - 999).toSet() else s
        prefs.edit().putStringSet(REPORTED, capped + id).apply()
    }

    companion object {
        /** SharedPreferences file for the local report store. */
        const val PREFS = "discussions"
        /**
         * Key of the string set inside the PREFS file.
         */
        private const val REPORTED = "discReported"

        /**
         * Missing fields read as "" or 0. Long values are narrowed to Int by toInt.
         */
        private fun stringField(d: DocumentSnapshot, k: String) = d.getString(k) ?: ""
        private fun intField(d: DocumentSnapshot, k: String) = (d.getLong(k) ?: 0L).toInt()

        /** Millis of a timestamp field; a pending server timestamp reads as its local estimate. */
        private fun DocumentSnapshot.ms(k: String): Long? =
            getTimestamp(k, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate()?.time

        /**
         * Boolean fields are true only when stored as true; a missing timestamp maps to null.
         */
        fun topicOf(d: DocumentSnapshot) = Discussions.Topic(
            d.id, stringField(d, "ed"), stringField(d, "state"),
            d.getBoolean("listed") == true,
            stringField(d, "title"), stringField(d, "text"),
            stringField(d, "from"), stringField(d, "name"),
            d.getBoolean("byAdmin") == true, d.getBoolean("fromGone") == true,
            d.ms("createdAt"), d.ms("lastAt"), intField(d, "replies"),
            d.getBoolean("pinned") == true,
            intField(d, "flags"), intField(d, "sflags"),
        )

        /**
         * Maps every counter the reply writer stores; missing ones become 0.
         */
        fun replyOf(d: DocumentSnapshot) = Discussions.Reply(
            d.id, stringField(d, "topic"), stringField(d, "ed"),
            stringField(d, "from"), stringField(d, "name"), stringField(d, "text"),
            d.ms("createdAt"), d.getBoolean("hidden") == true,
            intField(d, "flags"), intField(d, "cleared"),
            intField(d, "sflags"), intField(d, "scleared"),
        )

        /**
         * Only the fields the suggestion list shows are mapped; from, name, topic and decidedAt
         * are not read.
         */
        fun suggestionOf(d: DocumentSnapshot) = Discussions.Suggestion(
            d.id, stringField(d, "ed"), stringField(d, "title"), stringField(d, "text"),
            stringField(d, "state"), stringField(d, "reason"), d.ms("createdAt"),
        )
    }
}
