package com.fensalia.core.ui

import kotlinx.coroutines.CoroutineScope

/** Retries the pending work, ignoring failures, then copies the repository's
 * pending live / file / file-why values into the model. */
internal class LoungeModelRetryPending(
    private val model: LoungeModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { model.repo.retryPending() }
        model.pendingLive    = model.repo.pendingLive()
        model.pendingFile    = model.repo.pendingFile()
        model.pendingFileWhy = model.repo.pendingFileWhy()
    }
}
