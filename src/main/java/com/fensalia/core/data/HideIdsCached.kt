package com.fensalia.core.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await

/** Document ids read from the local cache of [list]. */
internal class HideIdsCached(
    private val list: CollectionReference
) : suspend () -> Set<String> {
    override suspend fun invoke(): Set<String> =
        list.get(Source.CACHE).await().documents.map { it.id }.toSet()
}
