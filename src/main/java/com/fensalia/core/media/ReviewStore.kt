package com.fensalia.core.media

import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * The Firestore side of the picture review, behind an interface so it can
 * be replaced by a fake.
 */
interface ReviewStore {
    data class Account(
        val count: Int,
        val windowStartMs: Long?,
        val pauseUntilMs: Long,
    )

    suspend fun account(): Account

    /** A batch day-count bump: `show_days/{app}_{day}.n += 1`. */
    data class Show(val day: Long, val profilePhoto: String?)

    /**
     * Atomically: write the picture doc ([data] with id [id], deleting the
     * [replacing] docs), advance the account, and, for a show, bump the day
     * count. Returns whether the batch was committed.
     */
    @Throws(FirebaseFirestoreException::class)
    suspend fun commit(
        id: String,
        data: Map<String, Any?>,
        replacing: List<String>,
        n: ReviewCounter.Next,
        show: Show? = null,
    ): Boolean

    /** Live probe on the backend. False when the document is gone or not
     *  owned by this account. */
    suspend fun exists(id: String): Boolean

    /**
     * The review state of the item as the backend has it. Absent doc → null;
     * otherwise the state string. The default is [exists]-derived ("pending").
     */
    suspend fun stateOf(id: String): String? = if (exists(id)) "pending" else null
}
