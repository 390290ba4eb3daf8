package com.fensalia.core.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import com.fensalia.core.auth.GoogleSignIn
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await

/**
 * Who blocks whom: my own list under "blocks", plus a mirror entry under "blockedBy" in the
 * other person's list.
 */
class BlockRepository {
    private val db = FirebaseFirestore.getInstance()

    /** Tries each candidate write in order and commits the first one accepted (see [firstAllowed]). */
    suspend fun block(otherUid: String, name: String?, app: String) {
        require(app in BlockList.APPS) { "Unknown app: $app" }
        val stamp = mapOf<String, Any>("createdAt" to FieldValue.serverTimestamp())
        val kept = BlockList.keptName(name)
        val named = kept?.let { stamp + ("name" to it) + ("app" to app) }
        val mine = mine().document(otherUid)
        val mirror = mirror(otherUid)

        // Candidates from most to least data; the first one the rules accept is committed
        val batches = mutableListOf<WriteBatch.() -> Unit>()
        if (named != null) batches += BlockBatchNameAndApp(named, mirror, stamp, mine)
        if (kept != null) batches += BlockBatchName(stamp, kept, mirror, mine)
        batches += BlockBatchStamp(stamp, mirror, mine)
        batches += BlockBatchMineOnly(stamp, mine)
        firstAllowed(batches)
        lastGood.forget()
    }

    suspend fun unblock(otherUid: String) {
        unblockAll(listOf(otherUid))
        lastGood.forget()
    }

    suspend fun unblockEveryone() {
        val documents = mine().get().await().documents.map { it.id }
        // Keeps each batch within Firestore's write limit
        for (chunk in documents.chunked(200)) unblockAll(chunk)
    }

    suspend fun blockedIds(): Set<String> = idsIn(mine())

    suspend fun iBlocked(otherUid: String): Boolean = mine().document(otherUid).get().await().exists()

    suspend fun blockedPeople(app: String): List<BlockList.Person> =
        BlockList.newestFirst(mine().get().await().documents.map { BlockList.inApp(BlockList.Person(
            it.id,
            BlockList.keptName(it.get("name") as? String),
            it.getTimestamp("createdAt", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate(),
            BlockList.appOrNull(it.get("app") as? String)
        ), app) })

    suspend fun blockedByIds(): Set<String> = idsIn(mirrorsOfMe())

    /** Deletes my name from the block entries of everyone who blocked me; denied or missing entries are skipped. */
    @Throws(FirebaseFirestoreException::class)
    suspend fun removeMyNameFromTheirBlocks() {
        val me = me()
        for (entry in mirrorsOfMe().get().await().documents) {
            try {
                db.collection("blocks").document(entry.id).collection("list").document(me)
                    .update("name", FieldValue.delete()).await()
            } catch (e: FirebaseFirestoreException) {
                when (e.code) {
                    FirebaseFirestoreException.Code.PERMISSION_DENIED,
                    FirebaseFirestoreException.Code.NOT_FOUND -> Unit
                    else -> throw e
                }
            }
        }
    }

    suspend fun hiddenIds(): Set<String> = both().either

    suspend fun both(): Both = coroutineScope {
        val blocked = async(block = BlockLoadBlockedIds(this@BlockRepository))
        val blockedBy = async(block = BlockLoadBlockedByIds(this@BlockRepository))
        Both(blocked.await(), blockedBy.await())
    }

    companion object {
        private val lastGood = LastGood<String, Set<String>>()

        /** Merges, so an existing entry keeps its other fields. */
        internal fun setBlock(batch: WriteBatch, reference: DocumentReference, data: Map<String, Any>) {
            batch.set(reference, data, SetOptions.merge())
        }
    }

    private fun me(): String = GoogleSignIn.uid()
    internal fun mine() = db.collection("blocks").document(me()).collection("list")
    private fun mirrorsOfMe() = db.collection("blockedBy").document(me()).collection("list")

    /** My entry in the other person's "blockedBy" list. */
    internal fun mirror(otherUid: String) =
        db.collection("blockedBy").document(otherUid).collection("list").document(me())

    /** Cached per collection path. */
    internal suspend fun idsIn(list: CollectionReference): Set<String> =
        lastGood.read(list.path, BlockIdsFresh(list), BlockIdsCached(list), emptySet())

    /** Commits the first batch the rules accept, trying them in order. */
    private suspend fun firstAllowed(batches: List<WriteBatch.() -> Unit>) {
        for ((index, write) in batches.withIndex()) {
            try {
                val batch = db.batch()
                batch.write()
                batch.commit().await()
                return
            } catch (e: FirebaseFirestoreException) {
                // Only a permission denial falls through to the next batch
                if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED ||
                    index == batches.lastIndex) throw e
            }
        }
    }

    internal suspend fun unblockAll(others: List<String>) =
        firstAllowed(listOf<WriteBatch.() -> Unit>(
            UnblockBatchWithMirrors(others, this),
            UnblockBatchMineOnly(others, this)
        ))

    data class Both(val iBlocked: Set<String>, val blockedMe: Set<String>) {
        val either: Set<String> get() = iBlocked + blockedMe
    }
}
