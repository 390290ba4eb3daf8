package com.fensalia.core.media

import com.fensalia.core.util.NudityScores

import com.fensalia.core.util.BotViews
import java.util.concurrent.atomic.AtomicReference

/** A video frame: the views [BotViews.frame] lays over it, added to [all]; [n] counts the frames. */
internal class BotEngineVideoFrameViews<P>(
    private val n: AtomicReference<Int?>,
    private val all: MutableList<NudityScores>,
    private val engine: BotEngine<P>,
) : suspend (P) -> Unit {
    override suspend fun invoke(frame: P) {
        n.set((n.get() ?: 0) + 1)
        val (width, height) = engine.media.width(frame) to engine.media.height(frame)
        all += engine.views(frame, BotViews.frame(width, height))
    }
}
