/*
 * Adapts HideRepository.hidFromMeIds to the loader shape taking a CoroutineScope, like the other
 * Hide loaders.
 */
package com.fensalia.core.data

import kotlinx.coroutines.CoroutineScope

/** People who hid *you*. See [HideRepository.hidFromMeIds]. */
internal class HideLoadHidFromMeIds(
    private val repository: HideRepository
) : suspend (CoroutineScope) -> Set<String> {
    /**
     * The scope goes unused, and any failure from the repository propagates unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): Set<String> = repository.hidFromMeIds()
}
