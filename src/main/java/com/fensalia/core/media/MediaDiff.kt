package com.fensalia.core.media

/**
 * Set arithmetic over media keys for profile saves and cancels.
 */
object MediaDiff {

    /**
     * What one save does: keys to take off the profile, pending requests to
     * withdraw (these are also in [removeFromProfile]), and keys to file.
     */
    data class SavePlan(
        val removeFromProfile: Set<String>,
        val withdraw: Set<String>,
        val file: Set<String>,
    )

    /**
     * Works out a [SavePlan] from the approved keys, the waiting keys and the
     * keys being saved. Empty keys in [saving] are ignored.
     */
    fun plan(
        approved: Collection<String>,
        waiting: Collection<String>,
        saving: Collection<String>,
    ): SavePlan {
        val approvedNow = approved.toSet()
        val wasApproved = saving.filter { it.isNotEmpty() }.toSet()
        val wasWaiting = waiting.toSet() - approvedNow
        val withdrawn = wasWaiting - wasApproved
        return SavePlan(
            removeFromProfile = (approvedNow - wasApproved) + withdrawn,
            withdraw = withdrawn,
            file = (wasApproved - approvedNow) - wasWaiting,
        )
    }

    /** Original or uploaded keys that the saved set no longer holds. */
    fun afterSave(
        original: Collection<String>,
        uploaded: Collection<String>,
        saved: Collection<String>,
    ): Set<String> = (original.toSet() + uploaded.toSet()) - saved.toSet()

    /** Left behind after a cancel: uploads that were neither original nor being saved. */
    fun afterAbandon(
        original: Collection<String>,
        uploaded: Collection<String>,
        saving: Collection<String> = emptyList(),
    ): Set<String> = (uploaded.toSet() - original.toSet()) - saving.toSet()

    /** Original keys that the save drops. */
    fun removedBySave(original: Collection<String>, saving: Collection<String>): Set<String> =
        original.toSet() - saving.toSet()

    /** Whether removing [key] should delete it: it was uploaded and was not in the original. */
    fun deleteOnRemove(key: String, original: Collection<String>, uploaded: Collection<String>): Boolean =
        key in uploaded && key !in original

    /** Undecided keys that were not kept. */
    fun leftovers(undecided: Collection<String>, kept: Collection<String>): Set<String> =
        undecided.toSet() - kept.toSet()
}
