/*
 * Implements a suspending function type taking a CoroutineScope that it never reads; invoking it
 * passes a one-element list to ReviewRepository.acknowledge and drops any exception it throws.
 */
package com.fensalia.mingle

import com.fensalia.core.media.ReviewItem
import com.fensalia.core.media.ReviewRepository
import kotlinx.coroutines.CoroutineScope

// Acknowledges the reviewed item; failures are ignored.
internal class ProfileEditAcknowledgeRejected(
    private val review: ReviewRepository,
    private val item: ReviewItem,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { review.acknowledge(listOf(item)) }
    }
}
