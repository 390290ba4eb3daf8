package com.fensalia.core.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.SetOptions
import com.fensalia.core.auth.GoogleSignIn
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await

/**
 * Hidden people, kept as a list.
 *
 * ### Stored in 2 places
 *
 * ```
 * hides/{me}/list/{them}     my list
 * hiddenBy/{them}/list/{me}  their mirror
 * ```
 */
class HideRepository {
    private val db = FirebaseFirestore.getInstance()
    private val me: String get() = GoogleSignIn.uid()

    private val mine get() = db.collection("hides").document(me).collection("list")
    private fun mirror(otherUid: String) =
        db.collection("hiddenBy").document(otherUid).collection("list").document(me)

    /** Mirror rows of people who have hidden me. */
    internal fun mirrorsOfMe(): CollectionReference = db.collection("hiddenBy").document(me).collection("list")

    internal fun emailMirrorsOfMe(): CollectionReference =
        db.collection("email_hiddenBy").document(me).collection("list")

    internal fun nameMirrorsOfMe(): CollectionReference =
        db.collection("name_hiddenBy").document(me).collection("list")

    suspend fun hide(otherUid: String, name: String, app: String) {
        require(app in HideList.APPS) { "No hide button in $app" }
        require(otherUid != me) { "That's you" }
        val ts = mapOf("createdAt" to FieldValue.serverTimestamp())
        // My row also keeps the app and, if any, the kept name.
        val fields = ts + ("app" to app) + (HideList.keptName(name)?.let { mapOf("name" to it) } ?: emptyMap())
        db.batch()
            .set(mine.document(otherUid), fields, SetOptions.merge())
            // Mirror WITHOUT a name.
            .set(mirror(otherUid), ts)
            .commit().await(); hiddenSetCache.forget()
    }

    /**
     * Hide them all, one batch per 100 people (the list and its mirror = 2 documents per
     * person).
     *
     * Skips yourself, blank uids and repeated uids.
     */
    suspend fun hideMany(people: List<Pair<String, String>>, app: String) {
        require(app in HideList.APPS) { "No hide button in $app" }
        val me = me
        val ts = mapOf("createdAt" to FieldValue.serverTimestamp())
        people
            .filter { it.first != me && it.first.isNotEmpty() }
            .distinctBy { it.first }
            .chunked(100)
            .forEach { chunk ->
                val batch = db.batch()
                chunk.forEach { (uid, name) ->
                    // Same name copy as [hide].
                    batch.set(mine.document(uid),
                        ts + ("app" to app) + (HideList.keptName(name)?.let { mapOf("name" to it) } ?: emptyMap()),
                        SetOptions.merge())
                    batch.set(mirror(uid), ts)   // no name — see hide()
                }
                batch.commit().await()
            }
        hiddenSetCache.forget()
    }

    suspend fun unhide(otherUid: String) { unhideAll(listOf(otherUid)); hiddenSetCache.forget() }

    /**
     * Did I hide THIS person? A permission error counts as "no"; any other error is rethrown.
     */
    suspend fun iHidFrom(otherUid: String): Boolean =
        try {
            mine.document(otherUid).get().await().exists()
        } catch (e: FirebaseFirestoreException) {
            if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) throw e
            false
        }

    /** The people I'm hiding, as seen from [app]. */
    suspend fun hiddenPeople(app: String): List<HideList.Person> =
        // Newest first — see [HideList.newestFirst].
        HideList.newestFirst(
            mine.get().await().documents.map {
                HideList.inApp(
                    HideList.Person(it.id, HideList.keptName(it.get("name") as? String),
                        it.getTimestamp("createdAt", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate(),
                        HideList.appOrNull(it.get("app") as? String)),
                    app)
            }
        )

    /** Uids of everyone on my list. */
    suspend fun iHidIds(): Set<String> = idsIn(mine)

    /** Everyone who has hidden me: the in-app, email and name sources together. */
    suspend fun hidFromMeIds(): Set<String> = coroutineScope {
        val inApp = async(block = HideLoadInAppMirrorIds(this@HideRepository))
        val byEmail = async(block = HideLoadEmailMirrorIds(this@HideRepository))
        val byName = async(block = HideLoadNameMirrorIds(this@HideRepository))
        inApp.await() + byEmail.await() + byName.await()
    }

    /** Blocks, the people I hid, and the people who hid me, fetched side by side. */
    suspend fun leaveOut(): LeaveOut = coroutineScope {
        val blocks = async(block = HideLoadBlocks())
        val iHid = async(block = HideLoadIHidIds(this@HideRepository))
        val hidFromMe = async(block = HideLoadHidFromMeIds(this@HideRepository))
        LeaveOut(blocks.await(), iHid.await(), hidFromMe.await())
    }

    /**
     * Take everyone off my list, 200 people per batch.
     *
     * A permission error while reading the list ends quietly; other errors are rethrown.
     */
    suspend fun unhideEveryone() {
        val ids = try {
            mine.get().await().documents.map { it.id }
        } catch (e: FirebaseFirestoreException) {
            if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) throw e
            return
        }
        ids.chunked(200).forEach { unhideAll(it) }
        hiddenSetCache.forget()
    }

    /**
     * Delete my name from every hide row that others keep about me.
     *
     * Only the `name` field goes; the rows stay. Rows that are denied or gone are skipped.
     */
    suspend fun removeMyNameFromTheirHides() {
        val me = me
        val snap = try {
            mirrorsOfMe().get().await().documents
        } catch (e: FirebaseFirestoreException) {
            if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) throw e
            return
        }
        for (row in snap) {
            try {
                db.collection("hides").document(row.id).collection("list").document(me)
                    .update("name", FieldValue.delete()).await()
            } catch (e: FirebaseFirestoreException) {
                if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED &&
                    e.code != FirebaseFirestoreException.Code.NOT_FOUND) throw e
            }
        }
    }

    internal suspend fun unhideAll(others: List<String>) {
        if (others.isEmpty()) return
        db.batch().apply { others.forEach { delete(mine.document(it)); delete(mirror(it)) } }.commit().await()
    }

    /** Ids in [list], read through the shared [LastGood] cache keyed by the list's path. */
    internal suspend fun idsIn(list: CollectionReference): Set<String> =
        hiddenSetCache.read(list.path, HideIdsFresh(list), HideIdsCached(list), emptySet())

    companion object {
        private val hiddenSetCache = LastGood<String, Set<String>>()
    }
}
