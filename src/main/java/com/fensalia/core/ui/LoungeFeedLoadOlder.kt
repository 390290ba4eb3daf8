package com.fensalia.core.ui

import com.fensalia.core.util.Lounge
import kotlinx.coroutines.flow.FlowCollector

/**
 * Loads older posts when the feed is near its end, the page step waits for a
 * scroll and the feed has loaded.
 */
internal class LoungeFeedLoadOlder(private val model: LoungeModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && model.step == Lounge.PageStep.WAIT_FOR_SCROLL && model.feedLoaded) {
            model.loadOlder(true)
        }
    }
}
