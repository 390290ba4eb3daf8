/*
 * Fetches the lounge counters; any failure, cancellation included, becomes null instead of an
 * exception.
 */
package com.fensalia.core.ui

import com.fensalia.core.util.Lounge

import kotlinx.coroutines.CoroutineScope

internal class LoungeModelLoadCounters(
    private val model: LoungeModel,
) : suspend (CoroutineScope) -> Lounge.Me? {
    override suspend fun invoke(scope: CoroutineScope): Lounge.Me? =
        runCatching { model.repo.myCounters() }.getOrNull()
}
