package com.fensalia.mingle

import android.content.Context
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Source
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.data.Account
import com.fensalia.core.data.ChatRepository
import com.fensalia.core.data.CloakNameRepository
import com.fensalia.core.data.HideRepository
import com.fensalia.core.util.Away
import com.fensalia.core.util.Geo
import com.fensalia.core.util.MyProfileLoad
import com.fensalia.core.util.NearbyCache
import com.fensalia.core.util.inCellChunks
import kotlinx.coroutines.tasks.await
import java.util.Date
import java.util.concurrent.CancellationException

/** Firestore access for Mingle profiles, hi requests and hangouts. */
class MingleRepository(private val context: Context) {
    private val db = FirebaseFirestore.getInstance()
    private fun me() = GoogleSignIn.uid()
    private val profiles = db.collection("m_profiles")
    private val requests = db.collection("m_requests")
    private val hangouts = db.collection("hangouts")
    val chats = ChatRepository("m_chats")
    val groupChats = ChatRepository("hangouts")
    private val prefs = context.getSharedPreferences("mingle", Context.MODE_PRIVATE)

    suspend fun myProfile(): MingleProfile? =
        profile(me())?.also { zoneMySpot(it) }

    /**
     * Like myProfile() but never confuses "the network is flaky" with "you don't
     * have a profile". Forces a server read (no cache fallback) and reports
     * failures.
     */
    suspend fun loadMine(): MyProfileLoad<MingleProfile> = try {
        val snap = profiles.document(me()).get(Source.SERVER).await()
        if (!snap.exists()) MyProfileLoad.Missing
        else {
            val p = snap.toObject(MingleProfile::class.java)
                ?: return MyProfileLoad.Failed("unreadable profile")
            zoneMySpot(p)
            MyProfileLoad.Found(p)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        MyProfileLoad.Failed(e.message.orEmpty())
    }

    /**
     * Moves a not yet zoned point to its zone, publishing the zoned point and cell.
     * Failures are ignored.
     */
    private suspend fun zoneMySpot(p: MingleProfile) {
        if (Geo.isZoned(p.latE2, p.lngE2)) return
        val zoneLat = Geo.zoneOfE2(p.latE2)
        val zoneLng = Geo.zoneOfE2(p.lngE2)
        runCatching {
            profiles.document(me()).update(
                mapOf(
                    "latE2" to zoneLat,
                    "lngE2" to zoneLng,
                    "cell" to Geo.cellOfE2(zoneLat, zoneLng),
                    "updatedAt" to FieldValue.serverTimestamp(),
                )
            ).await()
            p.latE2 = zoneLat; p.lngE2 = zoneLng
        }
    }

    suspend fun profile(uid: String): MingleProfile? =
        runCatching { profiles.document(uid).get().await().toObject(MingleProfile::class.java) }.getOrNull()

    /**
     * Like profile(), but a denied read yields null and any other read failure is thrown.
     */
    @Throws(FirebaseFirestoreException::class)
    suspend fun profileToOpen(uid: String): MingleProfile? = try {
        profiles.document(uid).get().await().toObject(MingleProfile::class.java)
    } catch (e: FirebaseFirestoreException) {
        if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) throw e
        null
    }

    /** True when they blocked me or hid from me. */
    suspend fun hiddenFromMe(uid: String): Boolean {
        if (uid == me()) return false
        val hides = HideRepository().leaveOut()
        return uid in hides.blocks.blockedMe || uid in hides.hidFromMe
    }

    suspend fun save(p: MingleProfile, lat: Double, lng: Double) {
        val zoneLat = Geo.toZoneE2(lat)
        val zoneLng = Geo.toZoneE2(lng)
        val ref = profiles.document(me())
        val now = FieldValue.serverTimestamp()
        val existed = ref.get().await().exists()
        if (existed) {
            val del = FieldValue.delete()
            ref.update(MingleFields.update(p, me(), zoneLat, zoneLng, now, del)).await()
        } else {
            ref.set(MingleFields.create(p, me(), zoneLat, zoneLng, now)).await()
        }
    }

    /** Nearby people within radiusKm, excluding people I've blocked/hidden (both ways). */
    suspend fun people(mine: MingleProfile, lat: Double, lng: Double, radiusKm: Double): List<Person> {
        val excluded = HideRepository().leaveOut().all
        val hidden = CloakNameRepository().rulesForMyLists(context)
        val now = System.currentTimeMillis()
        val all = nearbyPeople.get(mine.uid, radiusKm, lat, lng, now)
            ?: Geo.cellsAround(lat, lng, radiusKm)
                .inCellChunks({ p: MingleProfile -> p.uid }) { chunk ->
                    profiles.whereIn("cell", chunk).get().await().toObjects(MingleProfile::class.java)
                }.also { nearbyPeople.put(mine.uid, radiusKm, lat, lng, now, it) }
        return all
            .asSequence()
            .filter { it.uid != mine.uid && it.uid !in excluded }
            .filter { it.updatedAt.time >= now - 14 * DAY_MS }
            .filter { !it.hidden && !Away.isAway(it.awayMs, now) }
            .filter { CloakMatcher.visible(mine, it, hidden) }
            .map { p ->
                Person(
                    p, Geo.distanceKmE2(lat, lng, p.latE2, p.lngE2),
                    p.interests.filter { i -> i in mine.interests }, sharedSignals(mine, p).size,
                )
            }
            .filter { it.km <= radiusKm }
            .sortedWith(compareBy<Person> { -it.shared.size }
                .thenByDescending { it.signals }
                .thenBy { it.km })
            .toList()
    }

    /** My hi state with them: SENT, RECEIVED, ACCEPTED, DECLINED,
        or null when there is none. */
    suspend fun requestState(other: String): String? {
        val out = runCatching { requests.document(me() + "_" + other).get().await().toObject(HiRequest::class.java) }.getOrNull()
        val inc = runCatching { requests.document(other + "_" + me()).get().await().toObject(HiRequest::class.java) }.getOrNull()
        return when {
            out?.status == "ACCEPTED" || inc?.status == "ACCEPTED" -> "ACCEPTED"
            inc?.status == "PENDING" -> "RECEIVED"
            out?.status == "PENDING" -> "SENT"
            out?.status == "DECLINED" -> "DECLINED"
            else -> null
        }
    }

    @Throws(FirebaseFirestoreException::class, RateLimitedException::class)
    suspend fun sayHi(to: String, message: String) {
        val myUid = me()
        val accountRef = db.collection("accounts").document(myUid)
        val acct = accountRef.get().await().toObject(Account::class.java) ?: error("No account")
        val fromName = myProfile()?.name ?: error("Set up your profile first")
        val winStart = acct.reqWindowStart?.time
        val fresh = winStart == null || System.currentTimeMillis() - winStart > DAY_MS
        if (!fresh && acct.reqCount >= 20) throw RateLimitedException("You've said hi to 20 people today. Try again tomorrow.")
        val id = myUid + "_" + to

        // Creates the hi and charges the daily counter in one batch.
        suspend fun commit(resetWindow: Boolean) {
            val batch = db.batch()
            batch.set(requests.document(id), mapOf(
                "from" to myUid, "to" to to, "fromName" to fromName,
                "message" to message.trim().take(200), "status" to "PENDING",
                "createdAt" to FieldValue.serverTimestamp(),
            ))
            batch.update(accountRef, if (resetWindow) mapOf(
                "reqCount" to 1,
                "reqWindowStart" to FieldValue.serverTimestamp(),
                "lastReqId" to id,
            ) else mapOf("reqCount" to acct.reqCount + 1, "lastReqId" to id))
            batch.commit().await()
        }

        try {
            commit(fresh)
        } catch (e: FirebaseFirestoreException) {
            if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) throw e
            // On a denied write, retry once with the opposite window reset.
            commit(!fresh)
        }
    }

    suspend fun incoming(): List<HiRequest> {
        val excluded = HideRepository().leaveOut().all
        return requests.whereEqualTo("to", me()).whereEqualTo("status", "PENDING").get().await()
            .toObjects(HiRequest::class.java)
            .filter { it.from !in excluded }.sortedByDescending { it.createdAt }
    }

    suspend fun accept(r: HiRequest): String {
        val pid = ChatRepository.pairId(r.from, r.to)
        val batch = db.batch()
        batch.update(requests.document(r.id), "status", "ACCEPTED")
        batch.set(db.collection("m_chats").document(pid), mapOf(
            "members" to listOf(r.from, r.to).sorted(), "active" to true,
            "lastAt" to null, "lastFrom" to null, "lastText" to "",
            "createdAt" to FieldValue.serverTimestamp(),
        ))
        batch.commit().await()
        return pid
    }

    suspend fun decline(r: HiRequest) {
        requests.document(r.id).update("status", "DECLINED").await()
    }

    suspend fun hangoutsNear(lat: Double, lng: Double, radiusKm: Double): List<Pair<Hangout, Double>> {
        val excluded = HideRepository().leaveOut().all
        return Geo.cellsAround(lat, lng, radiusKm)
            .inCellChunks({ h: Hangout -> h.id }) { chunk ->
                hangouts.whereIn("cell", chunk).get().await().toObjects(Hangout::class.java)
            }
            .filter { !it.isOver() && !it.hidden && it.status == "OPEN" && it.hostUid !in excluded }
            .map { it to Geo.distanceKmE2(lat, lng, it.latE2, it.lngE2) }
            .filter { it.second <= radiusKm }
            .sortedBy { it.second }
    }

    /** Hangouts I host or have joined. */
    suspend fun myHangouts(): List<Hangout> =
        hangouts.whereArrayContains("memberUids", me()).whereEqualTo("hidden", false).get().await()
            .toObjects(Hangout::class.java).sortedByDescending { it.startsAt }

    suspend fun hangout(id: String): Hangout? =
        runCatching { hangouts.document(id).get().await().toObject(Hangout::class.java) }.getOrNull()

    suspend fun createHangout(title: String, description: String, interests: List<String>, placeName: String, lat: Double, lng: Double, startsAt: Date, maxPeople: Int): String {
        val name = myProfile()?.name ?: error("Set up your profile first")
        val latE2 = Geo.toE2(lat); val lngE2 = Geo.toE2(lng)
        val doc = hangouts.document()
        doc.set(
            mapOf(
                "hostUid" to me(), "hostName" to name,
                "title" to title.trim().take(80), "description" to description.trim().take(800),
                "interests" to interests.take(5), "placeName" to placeName.trim().take(120),
                "latE2" to latE2, "lngE2" to lngE2, "cell" to Geo.cellOfE2(latE2, lngE2),
                "startsAt" to Timestamp(startsAt), "maxPeople" to maxPeople,
                "memberUids" to listOf(me()), "memberCount" to 1,
                "status" to "OPEN", "hidden" to false, "lastAt" to null, "lastFrom" to null, "lastText" to "",
                "createdAt" to FieldValue.serverTimestamp(),
            )
        ).await()
        return doc.id
    }

    suspend fun join(h: Hangout) {
        hangouts.document(h.id).update(
            mapOf("memberUids" to FieldValue.arrayUnion(me()),
                "memberCount" to FieldValue.increment(1)),
        ).await()
    }

    suspend fun remove(h: Hangout, uid: String) {
        hangouts.document(h.id).update(
            mapOf("memberUids" to FieldValue.arrayRemove(uid),
                "memberCount" to FieldValue.increment(-1)),
        ).await()
    }

    suspend fun cancel(h: Hangout) {
        hangouts.document(h.id).update("status", "CANCELLED").await()
    }

    fun radiusKm(): Float = prefs.getFloat("radiusKm", 40f)

    fun setRadiusKm(km: Float) = prefs.edit().putFloat("radiusKm", km).apply()

    companion object {
        const val DAY_MS = 86_400_000L
        private val nearbyPeople = NearbyCache<List<MingleProfile>>()
        suspend fun hasProfile(uid: String): Boolean =
            FirebaseFirestore.getInstance().collection("m_profiles").document(uid).get().await().exists()
    }
}
