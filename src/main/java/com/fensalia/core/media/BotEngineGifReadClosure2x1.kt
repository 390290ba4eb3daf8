package com.fensalia.core.media

/** A GIF or a single picture: one view, over all of it, added to [all]. */
internal class BotEngineGifReadClosure2x1<P, T : Any>(
    private val all: MutableList<T>,
    private val engine: BotEngine<P>,
) : suspend (P) -> Unit {
    override suspend fun invoke(frame: P) {
        val (width, height) = engine.media.width(frame) to engine.media.height(frame)
        all += engine.views(frame, listOf(LoungeImage.Rect(0, 0, width, height)))
    }
}
