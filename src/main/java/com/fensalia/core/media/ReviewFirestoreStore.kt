package com.fensalia.core.media

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source

import kotlinx.coroutines.tasks.await

class ReviewFirestoreStore internal constructor(private val repository: ReviewRepository) : ReviewStore {

    private fun accountRef(): DocumentReference =
        repository.db.collection("accounts").document(repository.me())

    override suspend fun account(): ReviewStore.Account {
        val snap = accountRef().get().await()
        return ReviewStore.Account(
            count = (snap.getLong("revCount") ?: 0).toInt(),
            windowStartMs = snap.getTimestamp("revWindowStart")?.toDate()?.time,
            pauseUntilMs = snap.getLong("picPauseUntil") ?: 0L,
        )
    }

    /**
     * One batch: deletes of the replaced items, the item write, the account
     * update (with `lastRevId`) and, for a show, the day-count bump and the
     * optional profile photo update. A permission denial (or, for a show, a
     * missing document) returns false; other Firestore errors propagate.
     */
    @Throws(FirebaseFirestoreException::class)
    override suspend fun commit(
        id: String,
        data: Map<String, Any?>,
        replacing: List<String>,
        n: ReviewCounter.Next,
        show: ReviewStore.Show?,
    ): Boolean {
        val accountPatch: Map<String, Any> = if (n.newWindow) mapOf(
            "revCount" to 1,
            "revWindowStart" to FieldValue.serverTimestamp(),
            "lastRevId" to id,
        ) else mapOf(
            "revCount" to n.count,
            "lastRevId" to id,
        )
        return try {
            val batch = repository.db.batch()
            // Superseded items are deleted in the same batch as the new one.
            replacing.forEach { batch.delete(repository.items.document(it)) }
            batch.set(repository.items.document(id), data)
                .update(accountRef(), accountPatch)
            show?.let {
                batch.set(
                    repository.db.collection("show_days")
                        .document("${repository.app}_${it.day}"),
                    mapOf("n" to FieldValue.increment(1), "last" to id),
                    SetOptions.merge(),
                )
                it.profilePhoto?.let { photo ->
                    batch.update(
                        repository.db.collection(ReviewRepository.profiles(repository.app))
                            .document(repository.me()),
                        mapOf("photo" to photo, "updatedAt" to FieldValue.serverTimestamp()),
                    )
                }
            }
            batch.commit().await()
            true
        } catch (e: FirebaseFirestoreException) {
            // A permission denial is always swallowed; NOT_FOUND only for a show.
            if (e.code == FirebaseFirestoreException.Code.PERMISSION_DENIED ||
                (show != null && e.code == FirebaseFirestoreException.Code.NOT_FOUND)) false else throw e
        }

    }

    override suspend fun exists(id: String): Boolean = stateOf(id) != null

    override suspend fun stateOf(id: String): String? {
        try {
            // Read from the server, not the local cache.
            val s = repository.items.document(id).get(Source.SERVER).await()
            if (!s.exists() || s.getString("uid") != repository.me()) return null
            // A doc without `state` yields an empty string.
            return s.getString("state") ?: ""
        } catch (e: FirebaseFirestoreException) {
            if (e.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) return null
            throw e
        }
    }
}
