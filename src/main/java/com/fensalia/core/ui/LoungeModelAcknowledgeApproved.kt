/*
 * Passes the approved review items to the review store's acknowledge call.
 */
package com.fensalia.core.ui

import com.fensalia.core.media.ReviewItem
import kotlinx.coroutines.CoroutineScope

/** Acknowledges the approved memes, ignoring failures. */
internal class LoungeModelAcknowledgeApproved(
    private val model: LoungeModel,
    private val approved: List<ReviewItem>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching catches every Throwable, cancellation included, so a cancelled acknowledge
        // ends quietly too.
        runCatching { model.repo.review.acknowledge(approved) }
    }
}
