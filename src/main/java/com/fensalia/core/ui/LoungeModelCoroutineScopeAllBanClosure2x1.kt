package com.fensalia.core.ui

import kotlinx.coroutines.CoroutineScope

internal class LoungeModelCoroutineScopeAllBanClosure2x1(
    private val model: LoungeModel,
) : suspend (CoroutineScope) -> Long? {
    override suspend fun invoke(scope: CoroutineScope): Long? = model.repo.banUntil()
}
