package com.fensalia.core.data

import com.google.firebase.firestore.CollectionReference
import kotlinx.coroutines.tasks.await

/** Document ids read from [list]. */
internal class HideRepositoryIdsInClosure2(
    private val list: CollectionReference
) : suspend () -> Set<String> {
    override suspend fun invoke(): Set<String> =
        list.get().await().documents.map { it.id }.toSet()
}
