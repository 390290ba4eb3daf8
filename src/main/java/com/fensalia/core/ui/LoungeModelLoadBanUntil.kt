/*
 * Fetches the ban end time from the model's repository; exceptions are not caught here.
 */
package com.fensalia.core.ui

import kotlinx.coroutines.CoroutineScope

internal class LoungeModelLoadBanUntil(
    private val model: LoungeModel,
) : suspend (CoroutineScope) -> Long? {
    override suspend fun invoke(scope: CoroutineScope): Long? = model.repo.banUntil()
}
