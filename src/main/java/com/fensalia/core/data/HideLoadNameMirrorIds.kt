package com.fensalia.core.data

import kotlinx.coroutines.CoroutineScope

/** Ids in the name mirrors of the current user. */
internal class HideLoadNameMirrorIds(
    private val repository: HideRepository
) : suspend (CoroutineScope) -> Set<String> {
    override suspend fun invoke(scope: CoroutineScope): Set<String> =
        repository.idsIn(repository.nameMirrorsOfMe())
}
