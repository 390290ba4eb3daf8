/*
 * Reads the review store's account state; failures of any kind, cancellation included, become
 * null.
 */
package com.fensalia.core.ui

import com.fensalia.core.media.ReviewStore

import kotlinx.coroutines.CoroutineScope

internal class LoungeModelLoadReviewAccount(
    private val model: LoungeModel,
) : suspend (CoroutineScope) -> ReviewStore.Account? {
    override suspend fun invoke(scope: CoroutineScope): ReviewStore.Account? =
        runCatching { model.repo.review.accountState() }.getOrNull()
}
