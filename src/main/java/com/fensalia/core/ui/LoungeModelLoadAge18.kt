package com.fensalia.core.ui

import kotlinx.coroutines.CoroutineScope

/** Non-adult editions report false without asking the repository. */
internal class LoungeModelLoadAge18(
    private val model: LoungeModel,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        model.edition.adult && model.repo.hasAge18()
}
