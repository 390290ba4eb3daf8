package com.fensalia.core.media

import com.fensalia.core.util.BotViews
import com.fensalia.core.util.NudityRules
import com.fensalia.core.util.NudityScores
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs one item's bytes through decode, view shaping and nudity scoring, and returns a [BotResult]
 * carrying the worst score over everything that was checked.
 */
class BotEngine<P>(internal val media: BotMedia<P>, private val score: suspend (P) -> NudityScores) {

    /** A still: one full-size decode, with its views cut from it, then the thumbnail if there is one. */
    suspend fun still(jpeg: ByteArray, thumb: ByteArray?): BotResult = guarded("decode") {
        val all = mutableListOf<NudityScores>()
        val full = media.decode(jpeg) ?: return BotResult.failed("decode")
        // The views come from the image's own size; no shape means the item fails.
        try {
            val shape = BotViews.still(media.width(full), media.height(full))
                ?: return BotResult.failed("shape")
            all += views(full, shape)
        } finally {
            media.release(full)
        }
        // The thumbnail is scored too.
        if (thumb != null) all += frameViews(thumb) ?: return BotResult.failed("decode")
        done(all)
    } ?: BotResult.failed("decode")

    /** A gif: every frame the media reads is scored, then the thumbnail if there is one. */
    suspend fun gif(bytes: ByteArray, thumb: ByteArray?): BotResult = guarded("decode") {
        val all = mutableListOf<NudityScores>()
        if (!media.gifFrames(bytes, BotEngineGifFrameViews(all, this))) return BotResult.failed("decode")
        if (all.isEmpty()) return BotResult.failed("decode")
        if (thumb != null) all += frameViews(thumb) ?: return BotResult.failed("decode")
        done(all)
    } ?: BotResult.failed("decode")

    /**
     * A video: fewer than 8 read frames counts as a failed frame extraction. The poster is
     * scored too when there is one.
     */
    suspend fun video(mp4: ByteArray, poster: ByteArray?): BotResult {
        val all = mutableListOf<NudityScores>()
        guarded("frames") {
            val frames = AtomicReference<Int?>(0)
            if (!media.videoFrames(mp4, BotEngineVideoFrameViews(frames, all, this))) return BotResult.failed("frames")
            if ((frames.get() ?: 0) < 8 || all.isEmpty()) return BotResult.failed("frames")
            null
        }?.let { return it }
        return guarded("decode") {
            if (poster != null) all += frameViews(poster) ?: return BotResult.failed("decode")
            done(all)
        } ?: BotResult.failed("decode")
    }

    private fun done(all: List<NudityScores>): BotResult {
        if (all.isEmpty()) return BotResult.failed("decode")
        return BotResult(NudityRules.maxOf(all), all.size, "")
    }

    /** Scores the views of one extra image, or null if it doesn't decode. */
    private suspend fun frameViews(bytes: ByteArray): List<NudityScores>? {
        val p = media.decode(bytes) ?: return null
        try {
            val views = BotViews.frame(media.width(p), media.height(p))
            return views(p, views)
        } finally {
            media.release(p)
        }
    }

    /** Scores each rect, cropping unless the rect covers the whole image. */
    internal suspend fun views(p: P, rects: List<LoungeImage.Rect>): List<NudityScores> =
        PictureChecking.scores(rects) { rect ->
            val whole = rect.left == 0 && rect.top == 0 &&
                rect.width == media.width(p) && rect.height == media.height(p)
            val part = if (whole) p else media.crop(p, rect)
            try {
                score(part)
            } finally {
                if (!whole) media.release(part)
            }
        }

    /** Turns any failure except cancellation into a failed result under [err]. */
    private inline fun guarded(err: String, block: () -> BotResult?): BotResult? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        BotResult.failed(err)
    } catch (e: OutOfMemoryError) {
        BotResult.failed(err)
    }
}
