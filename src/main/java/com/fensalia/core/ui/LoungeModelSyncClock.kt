/*
 * Runs the repository's clock sync for its side effect; failures are not caught.
 */
package com.fensalia.core.ui

import kotlinx.coroutines.CoroutineScope

internal class LoungeModelSyncClock(
    private val model: LoungeModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.repo.syncClock() }
}
