package com.fensalia.core.data

import kotlinx.coroutines.CoroutineScope

/** Both directions of blocking. See [BlockRepository.both]. */
internal class HideLoadBlocks : suspend (CoroutineScope) -> BlockRepository.Both {
    override suspend fun invoke(scope: CoroutineScope): BlockRepository.Both = BlockRepository().both()
}
