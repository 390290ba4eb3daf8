package com.fensalia.core.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.DocumentSnapshot
import com.fensalia.core.util.Hearts
import com.fensalia.core.util.HeartsConfig
import com.fensalia.core.util.WelcomeHearts
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class HeartsRepository {

    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    /** Live config. An error or a missing doc ⇒ OFF. */
    fun config(): Flow<HeartsConfig> = callbackFlow {
        val reg = db.collection("app_config").document("hearts")
            .addSnapshotListener { snap, err ->
                trySend(if (err != null || snap == null || !snap.exists()) HeartsConfig.OFF
                        else HeartsConfig.parse(snap.data))
            }
        awaitClose { reg.remove() }
    }

    /** One-shot config read. Any failure ⇒ OFF. */
    suspend fun configOnce(): HeartsConfig = runCatching {
        val snap = db.collection("app_config").document("hearts")
            .get().await()
        if (snap.exists()) HeartsConfig.parse(snap.data) else HeartsConfig.OFF
    }.getOrDefault(HeartsConfig.OFF)

    /** Live wallet; an error ⇒ NONE. */
    fun wallet(uid: String): Flow<Wallet> = callbackFlow {
        val docRef = db.collection("d_wallets").document(uid)
        val reg = docRef.addSnapshotListener { snap, err ->
            trySend(if (err != null || snap == null) Wallet.NONE else walletOf(snap))
        }
        awaitClose { reg.remove() }
    }

    /** One-shot wallet read. Any failure ⇒ NONE. */
    suspend fun walletOnce(uid: String): Wallet = runCatching {
        walletOf(db.collection("d_wallets").document(uid).get().await())
    }.getOrDefault(Wallet.NONE)

    private fun walletOf(d: com.google.firebase.firestore.DocumentSnapshot): Wallet {
        if (!d.exists()) return Wallet.NONE
        @Suppress("UNCHECKED_CAST")
        val v = d.get("vip") as? Map<String, Any?>
        val vip = v?.let {
            runCatching {
                VipHold(
                    slotId = it["slotId"] as String,
                    spendId = it["spendId"] as String,
                    rank = (it["rank"] as Number).toInt(),
                    paid = (it["paid"] as Number).toInt(),
                    boughtAtMillis = (it["boughtAt"] as com.google.firebase.Timestamp).toDate().time,
                    untilMillis = (it["until"] as com.google.firebase.Timestamp).toDate().time,
                )
            }.getOrNull()
        }
        return Wallet(
            exists = true,
            hearts = (d.get("hearts") as? Number)?.toInt() ?: 0,
            vip = vip,
            closed = d.getBoolean("closed") == true,
            // The mere presence of the vipHold field marks the VIP as on hold.
            vipOnHold = d.contains("vipHold"),
        )
    }

    /** A user's heart wallet; [NONE] when it is missing or unreadable. */
    data class Wallet(
        val exists: Boolean,
        val hearts: Int,
        val vip: VipHold?,
        val closed: Boolean,
        val vipOnHold: Boolean = false,
    ) { companion object { val NONE = Wallet(false, 0, null, false) } }

    data class VipHold(
        val slotId: String, val spendId: String, val rank: Int,
        val paid: Int, val boughtAtMillis: Long, val untilMillis: Long,
    )

    /**
     * Welcome gift. In one transaction: reads the welcome mark for the Google id
     * and the wallet, decides with [WelcomeHearts.grant], and if due writes the
     * mark, a +50 ledger/welcome row and the new balance. Cancellation is
     * rethrown; any other failure ⇒ [WelcomeHearts.Outcome.LATER].
     */
    suspend fun claimWelcome(uid: String, googleId: String?): WelcomeHearts.Outcome {
        val gid = WelcomeHearts.key(googleId) ?: return WelcomeHearts.Outcome.NO_GOOGLE
        val barRef = db.collection("d_welcome").document(gid)
        val walletRef = db.collection("d_wallets").document(uid)
        val ledgerRef = walletRef.collection("ledger").document("welcome")
        return try {
            db.runTransaction { tx ->
                val barSnap = tx.get(barRef)
                val wsnap = tx.get(walletRef)
                val barred = barSnap.exists()
                val exists = wsnap.exists()
                val hearts = (wsnap.get("hearts") as? Number)?.toInt() ?: 0
                val closed = wsnap.getBoolean("closed") == true
                val grant = WelcomeHearts.grant(barred, exists, hearts, closed)
                    ?: return@runTransaction WelcomeHearts.Outcome.NOT_DUE
                val now = FieldValue.serverTimestamp()
                tx.set(barRef, mapOf("at" to now))
                tx.set(
                    ledgerRef,
                    mapOf(
                        "type" to "welcome",
                        "delta" to 50L,
                        "balance" to grant.newHearts.toLong(),
                        "at" to now,
                    ),
                )
                if (grant.createWallet) {
                    tx.set(
                        walletRef,
                        mapOf(
                            "hearts" to grant.newHearts.toLong(),
                            "createdAt" to now, "updatedAt" to now,
                        ),
                    )
                } else {
                    tx.update(
                        walletRef,
                        mapOf(
                            "hearts" to grant.newHearts.toLong(),
                            "updatedAt" to now,
                        ),
                    )
                }
                WelcomeHearts.Outcome.GIVEN
            }.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            WelcomeHearts.Outcome.LATER
        }
    }

    /** Per-user ledger, newest-first, at most [limit] entries (default 50). */
    suspend fun ledger(uid: String, limit: Long = 50): List<Hearts.LedgerEntry> =
        ledgerSince(uid, null, limit)

    /**
     * Ledger entries, newest-first, at most [limit]. [sinceMs] = null ⇒ the most
     * recent entries; otherwise only entries with `at` after [sinceMs].
     * Unreadable rows are skipped; any failure ⇒ empty list.
     */
    suspend fun ledgerSince(uid: String, sinceMs: Long?, limit: Long = 50): List<Hearts.LedgerEntry> =
        runCatching {
            val coll = db.collection("d_wallets").document(uid).collection("ledger")
            val q = if (sinceMs == null) coll
                    else coll.whereGreaterThan("at", Timestamp(Date(sinceMs)))
            q.orderBy("at", Query.Direction.DESCENDING)
                .limit(limit).get().await().documents.mapNotNull { d ->
                runCatching {
                    Hearts.LedgerEntry(
                        id = d.id,
                        type = d.getString("type") ?: "",
                        delta = (d.get("delta") as? Number)?.toInt() ?: 0,
                        atMillis = d.getTimestamp("at")?.toDate()?.time ?: 0L,
                        orderId = d.getString("orderId"),
                        giftId = d.getString("giftId"),
                        toName = d.getString("toName"),
                        rank = (d.get("rank") as? Number)?.toInt(),
                        why = d.getString("why"),
                        item = d.getString("item"),
                        from = d.getString("from"),
                        paid = (d.get("paid") as? Number)?.toInt(),
                        cat = d.getString("cat"),
                        place = (d.get("place") as? Number)?.toInt(),
                    )
                }.getOrNull()
            }
        }.getOrDefault(emptyList())

    /**
     * Gifts received by [uid] in [ed], newest-first, at most [limit].
     * A failure throws.
     */
    suspend fun inbox(uid: String, ed: String, limit: Long = 100): List<ReceivedGift> =
        db.collection("d_gifts")
            .whereEqualTo("to", uid)
            .whereEqualTo("ed", ed)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(limit).get().await().documents.map { it.receivedOf() }

    /**
     * Gifts received by [uid] in [ed] strictly after [sinceMs] (a createdAt
     * millis cursor), newest-first, at most [limit]. A failure throws, like [inbox].
     */
    suspend fun inboxSince(
        uid: String, ed: String, sinceMs: Long, limit: Long = 20,
    ): List<ReceivedGift> =
        db.collection("d_gifts")
            .whereEqualTo("to", uid)
            .whereEqualTo("ed", ed)
            .whereGreaterThan("createdAt", Timestamp(Date(sinceMs)))
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(limit).get().await().documents.map { it.receivedOf() }

    /** Gifts received in this ed that are neither seen nor hidden, at most [limit]. */
    suspend fun unseenInbox(uid: String, ed: String, limit: Long = 100): List<ReceivedGift> =
        db.collection("d_gifts")
            .whereEqualTo("to", uid)
            .whereEqualTo("ed", ed)
            .whereEqualTo("seen", false)
            .whereEqualTo("hidden", false)
            .limit(limit).get().await().documents.map { it.receivedOf() }

    private fun DocumentSnapshot.receivedOf() = ReceivedGift(
        id = id,
        from = getString("from") ?: "",
        fromName = getString("fromName") ?: "",
        giftId = getString("giftId") ?: "",
        note = getString("note") ?: "",
        atMillis = getTimestamp("createdAt")?.toDate()?.time ?: 0L,
        seen = getBoolean("seen") == true,
        hidden = getBoolean("hidden") == true,
        fromDeleted = getBoolean("fromDeleted") == true,
    )

    /** Marks the given gifts seen, in batches of 400. */
    suspend fun markSeen(ids: Collection<String>) {
        for (chunk in ids.chunked(400)) {
            val batch = db.batch()
            for (id in chunk) {
                batch.update(db.collection("d_gifts").document(id), "seen", true)
            }
            batch.commit().await()
        }
    }

    /** A gift received by the user. */
    data class ReceivedGift(
        val id: String,
        val from: String,
        val fromName: String,
        val giftId: String,
        val note: String,
        val atMillis: Long,
        val seen: Boolean,
        val hidden: Boolean,
        /** Sender deleted their account. */
        val fromDeleted: Boolean,
    )

    /** One ban-notice row from d_safety_notices: the banned contact's name and when. */
    data class SafetyNotice(
        val id: String, val bannedName: String, val atMillis: Long, val seen: Boolean,
    )

    /**
     * Ban notices for this uid after [sinceMs] (null ⇒ all), newest-first, at
     * most 20. Any failure ⇒ empty list.
     */
    suspend fun safetyNotices(uid: String, sinceMs: Long? = null): List<SafetyNotice> =
        runCatching {
            var q = db.collection("d_safety_notices").whereEqualTo("to", uid)
            if (sinceMs != null) q = q.whereGreaterThan("at", Timestamp(java.util.Date(sinceMs)))
            q.orderBy("at", Query.Direction.DESCENDING).limit(20).get().await()
                .documents.map { d ->
                    SafetyNotice(
                        id = d.id,
                        bannedName = d.getString("bannedName") ?: "",
                        atMillis = d.getTimestamp("at")?.toDate()?.time ?: 0L,
                        seen = d.getBoolean("seen") == true,
                    )
                }
        }.getOrDefault(emptyList())

    /** Mark a ban notice seen. */
    suspend fun dismissNotice(id: String) {
        db.collection("d_safety_notices").document(id).update("seen", true).await()
    }

    /**
     * "Forget me" request: writes forget_requests/{uid} with the server-stamped
     * request time and the given ed. Returns only on success.
     */
    suspend fun requestForget(uid: String, ed: String) {
        db.collection("forget_requests").document(uid)
            .set(mapOf("at" to FieldValue.serverTimestamp(), "ed" to ed)).await()
    }

    /**
     * My gift-wall choice for [adult]'s wall (`ad_giftwall` when [adult], else
     * `d_giftwall`). No doc ⇒ known with no choice. Cancellation is rethrown; any
     * other failure ⇒ [Choice] with [Choice.known] false.
     */
    suspend fun choice(uid: String, adult: Boolean): Choice = try {
        val doc = db.collection(if (adult) "ad_giftwall" else "d_giftwall").document(uid).get().await()
        if (!doc.exists()) {
            Choice(known = true, accept = null, naughty = null)
        } else {
            Choice(
                known = true,
                accept = doc.getString(if (adult) "acceptAdult" else "accept"),
                naughty = if (adult) doc.getString("naughty") else null,
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Choice(known = false, accept = null, naughty = null)
    }

    /**
     * My gift-wall doc for [adult]'s wall (`ad_giftwall` when [adult], else
     * `d_giftwall`), or null when it doesn't exist. Any failure ⇒ null.
     */
    suspend fun wall(uid: String, adult: Boolean): Wall? = try {
        val doc = db.collection(if (adult) "ad_giftwall" else "d_giftwall")
            .document(uid).get().await()
        if (!doc.exists()) null else {
            val counts = ((doc.get(if (adult) "adult" else "play") as? Map<*, *>) ?: emptyMap<Any?, Any?>())
                .mapNotNull { (k, v) -> (k as? String)?.let { key -> (v as? Number)?.toInt()?.let { key to it } } }
                .toMap()
            Wall(
                show = doc.getBoolean(if (adult) "showAdult" else "show") ?: true,
                accept = doc.getString(if (adult) "acceptAdult" else "accept"),
                naughty = if (adult) doc.getString("naughty") else null,
                counts = counts,
                total = (doc.get(if (adult) "adultTotal" else "playTotal")
                    as? Number)?.toInt()
                    ?: counts.values.sum(), // no stored total: derive it from the per-gift counts
            )
        }
    } catch (e: Exception) {
        null
    }

    data class Wall(
        val show: Boolean, val accept: String?, val naughty: String?,
        val counts: Map<String, Int>, val total: Int,
    )

    /**
     * Saves my intake prefs for one wall: [adult]=false writes `show`/`accept` to
     * the play wall; [adult]=true writes `showAdult`/`acceptAdult` and `naughty`
     * (default "matches") to the adult wall. Merged, so other fields stay.
     */
    suspend fun savePrefs(
        uid: String, adult: Boolean, show: Boolean, accept: String,
        naughty: String? = null,
    ) {
        val data = if (adult) mapOf(
            "showAdult" to show, "acceptAdult" to accept,
            "naughty" to (naughty ?: "matches"),
        ) else mapOf("show" to show, "accept" to accept)
        db.collection(if (adult) "ad_giftwall" else "d_giftwall").document(uid)
            .set(data, SetOptions.merge()).await()
    }

    /**
     * My free-gift usage: (day the counter belongs to, free gifts used).
     * Any failure ⇒ (null, 0).
     */
    suspend fun freeGiftsUsed(uid: String): Pair<Long?, Int> = runCatching {
        val d = db.collection("d_freegifts").document(uid).get().await()
        d.getLong("day") to ((d.get("used") as? Number)?.toInt() ?: 0)
    }.getOrDefault(null to 0)

    /**
     * Whether d_matches/{pairId} for [me] and [other] is active. Any failure ⇒ false.
     */
    suspend fun matched(me: String, other: String): Boolean = runCatching {
        val pair = com.fensalia.core.data.ChatRepository.pairId(me, other)
        db.collection("d_matches").document(pair).get().await()
            .getBoolean("active") == true
    }.getOrDefault(false)

    /** My gift-wall choice for one wall. */
    data class Choice(val known: Boolean, val accept: String?, val naughty: String?)
}
