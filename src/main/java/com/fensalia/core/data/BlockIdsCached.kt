/*
 * Turns the cached documents of [list] into a set of their ids; BlockIdsFresh does the same read
 * from the default source.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await

internal class BlockIdsCached(
    private val list: CollectionReference,
) : suspend () -> Set<String> {
    // Reads only the local cache, never the server.
    override suspend fun invoke(): Set<String> =
        list.get(Source.CACHE).await().documents.map { it.id }.toSet()
}
