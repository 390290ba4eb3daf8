/*
 * Fetches the lounge config from the model's repository; any exception reaches the caller
 * uncaught.
 */
package com.fensalia.core.ui

import com.fensalia.core.util.LoungeConfig

import kotlinx.coroutines.CoroutineScope

internal class LoungeModelLoadConfig(
    private val model: LoungeModel,
) : suspend (CoroutineScope) -> LoungeConfig {
    override suspend fun invoke(scope: CoroutineScope): LoungeConfig = model.repo.config()
}
