/*
 * Wraps BlockRepository.blockedByIds as a loader that takes a CoroutineScope; the scope is
 * ignored.
 */
package com.fensalia.core.data

import kotlinx.coroutines.CoroutineScope

internal class BlockLoadBlockedByIds(
    private val repository: BlockRepository,
) : suspend (CoroutineScope) -> Set<String> {
    override suspend fun invoke(scope: CoroutineScope): Set<String> = repository.blockedByIds()
}
