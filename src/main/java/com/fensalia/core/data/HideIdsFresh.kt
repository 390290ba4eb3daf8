/*
 * Counterpart of HideIdsCached without Source.CACHE, so get() uses the default source and asks the
 * server when reachable.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.CollectionReference
import kotlinx.coroutines.tasks.await

/** Document ids read from [list]. */
internal class HideIdsFresh(
    private val list: CollectionReference
) : suspend () -> Set<String> {
    /**
     * The ids are document ids, so the set is empty for an empty collection.
     */
    override suspend fun invoke(): Set<String> =
        list.get().await().documents.map { it.id }.toSet()
}
