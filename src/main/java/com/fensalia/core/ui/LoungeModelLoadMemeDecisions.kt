/*
 * Wraps model.loadMemeDecisions in a suspend block; the scope is unused and errors propagate.
 */
package com.fensalia.core.ui

import kotlinx.coroutines.CoroutineScope

/** Loads the meme-approval decisions. */
internal class LoungeModelLoadMemeDecisions(
    private val model: LoungeModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.loadMemeDecisions()
    }
}
