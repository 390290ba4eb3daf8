package com.fensalia.core.media

import com.fensalia.core.util.NudityScores

/** A GIF or a single picture: one view, over all of it, added to [all]. */
internal class BotEngineGifFrameViews<P>(
    private val all: MutableList<NudityScores>,
    private val engine: BotEngine<P>,
) : suspend (P) -> Unit {
    override suspend fun invoke(frame: P) {
        val (width, height) = engine.media.width(frame) to engine.media.height(frame)
        all += engine.views(frame, listOf(LoungeImage.Rect(0, 0, width, height)))
    }
}
