package com.fensalia.core.data

import kotlinx.coroutines.CoroutineScope

/** Ids in the in-app mirrors of the current user. */
internal class HideLoadInAppMirrorIds(
    private val repository: HideRepository
) : suspend (CoroutineScope) -> Set<String> {
    override suspend fun invoke(scope: CoroutineScope): Set<String> =
        repository.idsIn(repository.mirrorsOfMe())
}
