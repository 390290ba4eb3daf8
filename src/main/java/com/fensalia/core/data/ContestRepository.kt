package com.fensalia.core.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.fensalia.core.util.ContestConfig
import com.fensalia.core.util.Contests
import com.fensalia.core.util.Contests.CAT_IDS
import com.fensalia.core.util.Contests.Entry
import com.fensalia.core.util.Contests.PageAsk
import com.fensalia.core.util.Contests.Results
import com.fensalia.core.util.Contests.RoundDoc
import com.fensalia.core.util.Contests.Shown
import com.fensalia.core.util.Contests.Vote
import com.fensalia.core.util.Contests.Winner
import com.fensalia.core.util.Contests.firstName
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.tasks.await

/**
 * ONE repository for the whole photo contest: config, rounds, entries, pics,
 * votes, results and winners.
 *
 * The whole contest is one config doc, app_config/contests (core/util's
 * ContestConfig); a missing doc or a failed read reads as OFF.
 *
 * The feed order lives in the DOCUMENT: `r`. The cursor pair is (r, documentId),
 * so ties on r still have a fixed order.
 */
class ContestRepository {
    private val db = FirebaseFirestore.getInstance()
    private val entries = db.collection("c_entries")

    // Separate collection, separate document: the main photo is not part of the feed card.
    private val pics = db.collection("c_pics")
    private val votes = db.collection("c_votes")
    private val winners = db.collection("c_winners")

    /**
     * The whole contest, live. A config doc that doesn't exist, or a failed
     * read, is OFF.
     */
    fun config(): Flow<ContestConfig> = callbackFlow {
        val reg = db.collection("app_config").document("contests")
            .addSnapshotListener { snap, err ->
                trySend(if (err != null || snap == null || !snap.exists()) ContestConfig.OFF
                        else ContestConfig.parse(snap.data))
            }
        awaitClose { reg.remove() }
    }

    /** One-shot read; OFF on any failure. */
    suspend fun configOnce(): ContestConfig = runCatching {
        db.collection("app_config").document("contests").get().await()
            .let { if (it.exists()) ContestConfig.parse(it.data) else ContestConfig.OFF }
    }.getOrElse { ContestConfig.OFF }

    /** The c_rounds doc; null when it doesn't exist or can't be decoded. */
    suspend fun round(id: String): RoundDoc? {
        val d = db.collection("c_rounds").document(id).get().await()
        if (!d.exists()) return null
        return runCatching {
            RoundDoc(
                id = id,
                state = d.getString("state").orEmpty(),
                startsAt = d.getTimestamp("startsAt")!!.toDate().time,
                endsAt = d.getTimestamp("endsAt")!!.toDate().time,
            )
        }.getOrNull()
    }

    /** Every category in parallel. */
    suspend fun myEntries(round: String, me: String): Map<String, Entry?> = coroutineScope {
        CAT_IDS.map { cat ->
            async {
                cat to runCatching {
                    entries.document(Contests.entryId(round, cat, me)).get().await()
                        .let { if (it.exists()) entryOf(it) else null }
                }.getOrNull()
            }
        }.awaitAll().toMap()
    }

    /** Every category in parallel. */
    suspend fun myVotes(round: String, me: String): Map<String, Vote?> = coroutineScope {
        CAT_IDS.map { cat ->
            async {
                cat to runCatching {
                    votes.document(Contests.voteId(round, cat, me)).get().await()
                        .let { if (it.exists()) voteOf(it) else null }
                }.getOrNull()
            }
        }.awaitAll().toMap()
    }

    /** The one vote by its deterministic id — a point read, not a browse. */
    suspend fun myVote(round: String, cat: String, me: String): Vote? =
        votes.document(Contests.voteId(round, cat, me)).get().await()
            .let { if (it.exists()) voteOf(it) else null }

    /**
     * One entry by id. A denied read answers null; any other failure is thrown
     * to the caller.
     */
    suspend fun entry(id: String): Entry? = runCatching {
        entries.document(id).get().await()
    }.fold(
        onSuccess = { if (it.exists()) entryOf(it) else null },
        onFailure = {
            if (it is FirebaseFirestoreException &&
                it.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) null else throw it
        },
    )

    /**
     * One feed page of live entries, ordered by (r, document id): from `fromR`,
     * below `belowR` when set, after the (afterR, afterId) cursor when both are set.
     */
    suspend fun galleryPage(round: String, cat: String, ask: PageAsk, limit: Int = 30): List<Entry> {
        var query = entries.whereEqualTo("round", round).whereEqualTo("cat", cat)
            .whereEqualTo("state", "in")
            .whereGreaterThanOrEqualTo("r", ask.fromR.toLong())
        if (ask.belowR != null) query = query.whereLessThan("r", ask.belowR.toLong())
        query = query.orderBy("r").orderBy(FieldPath.documentId())
        if (ask.afterR != null && ask.afterId != null) {
            query = query.startAfter(ask.afterR.toLong(), ask.afterId)
        }
        return query.limit(limit.toLong()).get().await().documents.mapNotNull(::entryOf)
    }

    /** The main photo. Null when nothing is there or on any read failure. */
    suspend fun pic(entryId: String): String? = runCatching {
        db.collection("c_pics").document(entryId).get().await().getString("photo")
            .takeIf { !it.isNullOrEmpty() }
    }.getOrNull()

    /**
     * Enter: a main photo OR a gallery named by KEY, never both. The entry and,
     * for a main photo, its pic doc are written in one batch.
     */
    suspend fun enter(
        round: String, cat: String, me: String, name: String,
        rulesVersion: String, mainPhoto: String? = null, galleryKey: String? = null,
    ): Entry {
        require((mainPhoto != null) != (galleryKey != null)) { "One photo" }
        val id = Contests.entryId(round, cat, me)
        val pic = if (mainPhoto != null) "main" else galleryKey!!
        val entry = Entry(
            id = id, round = round, cat = cat, uid = me, name = firstName(name),
            pic = pic, eid = Contests.newEid(), r = Contests.newR(), state = "in",
            removedWhy = "",
        )
        val doc = db.batch().set(
            entries.document(id),
            mapOf(
                "round" to round, "cat" to cat, "uid" to me, "name" to entry.name,
                "pic" to pic, "eid" to entry.eid, "r" to entry.r.toLong(),
                "state" to "in", "removedWhy" to "",
                "at" to FieldValue.serverTimestamp(), "rulesVersion" to rulesVersion,
            ),
        )
        if (mainPhoto != null) {
            doc.set(db.collection("c_pics").document(id), mapOf("uid" to me, "photo" to mainPhoto))
        }
        doc.commit().await()
        return entry
    }

    /**
     * Withdraw: the entry doc and, when it uses the main photo, its pic doc go
     * in one batch.
     */
    suspend fun withdraw(entry: Entry) {
        val doc = db.batch().delete(entries.document(entry.id))
        if (entry.usesMain) doc.delete(pics.document(entry.id))
        doc.commit().await()
    }

    /** Vote = point: the deterministic id makes a second vote for the category
     *  overwrite the first — "one vote per category" needs no query. */
    suspend fun vote(entry: Entry, me: String) {
        votes.document(Contests.voteId(entry.round, entry.cat, me)).set(
            mapOf(
                "round" to entry.round, "cat" to entry.cat, "voter" to me,
                "entry" to entry.uid, "eid" to entry.eid,
                "at" to FieldValue.serverTimestamp(),
            ),
        ).await()
    }

    /** The published results, winner names included. Null while the doc doesn't
     *  exist; malformed winner items are skipped. */
    suspend fun results(round: String): Results? {
        val d = db.collection("c_results").document(round).get().await()
        if (!d.exists()) return null
        val shown = (d.get("winners") as? List<*>).orEmpty().mapNotNull { item ->
            val m = item as? Map<*, *> ?: return@mapNotNull null
            val uid = m["uid"] as? String ?: return@mapNotNull null
            if (uid.isEmpty()) return@mapNotNull null
            Shown(
                cat = m["cat"] as? String ?: return@mapNotNull null,
                place = (m["place"] as? Number)?.toInt() ?: return@mapNotNull null,
                uid = uid, name = m["name"] as? String ?: "",
                entryId = m["entryId"] as? String ?: "",
            )
        }
        val until = d.getTimestamp("badgeUntil")?.toDate()?.time
            ?: (Contests.parseRound(round)?.badgeUntil ?: 0L)
        return Results(round, until, shown)
    }

    /** MY paid wins not yet seen, at most 10. Decoded per item: an item that
     *  fails to decode is skipped. */
    suspend fun myUnseenWins(me: String): List<Winner> =
        winners.whereEqualTo("uid", me).whereEqualTo("state", "paid")
            .whereEqualTo("seen", false).limit(10).get().await().documents.mapNotNull { d ->
                runCatching {
                    Winner(
                        id = d.id, round = d.getString("round")!!, cat = d.getString("cat")!!,
                        place = d.getLong("place")!!.toInt(), uid = me,
                        name = d.getString("name") ?: "", entryId = d.getString("entryId") ?: "",
                        hearts = (d.getLong("hearts") ?: 0L).toInt(),
                        state = d.getString("state") ?: "", seen = d.getBoolean("seen") == true,
                    )
                }.getOrNull()
            }

    /** Marks one c_winners doc as seen. */
    suspend fun markSeen(winnerId: String) {
        winners.document(winnerId).update("seen", true).await()
    }

    /** The account's `since`; null when it isn't set or on any read failure. */
    suspend fun since(me: String): Long? = runCatching {
        db.collection("accounts").document(me).get().await().getTimestamp("since")?.toDate()?.time
    }.getOrNull()

    /**
     * Stamp `since` once, read-then-write: an already set `since` is left as it
     * is. Returns false when the account doc is gone. Read and write errors are
     * thrown.
     */
    suspend fun stampSince(me: String): Boolean {
        val ref = db.collection("accounts").document(me)
        val d = ref.get().await()
        if (!d.exists()) return false
        if (d.get("since") != null) return true
        ref.update("since", FieldValue.serverTimestamp()).await()
        return true
    }

    /** All of the account's entries; empty when the read is denied, other
     *  failures are thrown. */
    suspend fun myEntriesForBreak(me: String): List<Entry> = runCatching {
        entries.whereEqualTo("uid", me).get().await().documents.mapNotNull(::entryOf)
    }.getOrElse {
        if (it is FirebaseFirestoreException &&
            it.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) emptyList() else throw it
    }

    /**
     * The account deletion's contest side: withdraw my `in` entries and delete
     * my votes.
     *
     * Best-effort, and this NEVER throws: every step is runCatching'd, so one
     * failed write doesn't stop the others.
     */
    suspend fun deleteMine(me: String) {
        runCatching {
            entries.whereEqualTo("uid", me).get().await().documents.mapNotNull(::entryOf)
                .filter { it.isIn }
                .forEach { entry -> runCatching { withdraw(entry) } }
        }
        // Then my votes, each delete on its own.
        runCatching {
            votes.whereEqualTo("voter", me).get().await().documents
                .forEach { runCatching { it.reference.delete().await() } }
        }
    }

    private fun entryOf(d: DocumentSnapshot): Entry? = runCatching {
        Entry(
            id = d.id, round = d.getString("round")!!, cat = d.getString("cat")!!,
            uid = d.getString("uid")!!, name = d.getString("name") ?: "",
            pic = d.getString("pic")!!, eid = d.getString("eid") ?: "",
            r = (d.getLong("r") ?: 0L).toInt(), state = d.getString("state") ?: "",
            removedWhy = d.getString("removedWhy") ?: "",
            awayUntil = d.getTimestamp("awayUntil")?.toDate()?.time,
        )
    }.getOrNull()

    private fun voteOf(d: DocumentSnapshot): Vote? = runCatching {
        Vote(
            id = d.id, round = d.getString("round")!!, cat = d.getString("cat")!!,
            voter = d.getString("voter")!!, entry = d.getString("entry")!!,
            eid = d.getString("eid") ?: "",
        )
    }.getOrNull()
}
