package com.fensalia.core.media

import com.fensalia.core.util.NudityScores

/**
 * Scoring helpers for the picture moderation bot.
 */
internal object PictureChecking {
    /** Score every view in order, one after another. */
    suspend fun <V> scores(views: List<V>, score: suspend (V) -> NudityScores): List<NudityScores> =
        views.map { score(it) }

    /**
     * Score an animated GIF's frames in order: each frame is fetched at its check time and then scored.
     */
    suspend fun <F> gifScores(
        info: GifFrames.Info,
        frameAt: suspend (Int) -> F,
        score: suspend (F) -> NudityScores,
    ): List<NudityScores> {
        return info.frames.map { f ->
            val time = LoungeImage.frameCheckTime(f)
            score(frameAt(time))
        }
    }
}
