package com.fensalia.core.media

/**
 * The platform picture work the bot needs: decoding, cropping, and walking GIF and video
 * frames.
 */
interface BotMedia<P> {
    fun decode(original: ByteArray): P?
    fun release(bitmap: P)
    fun width(bitmap: P): Int
    fun height(bitmap: P): Int

    /** Crop [bitmap] to [bounds]. */
    fun crop(bitmap: P, bounds: LoungeImage.Rect): P

    /** Walk each GIF frame for scoring. Returns whether the file decoded. */
    suspend fun gifFrames(original: ByteArray, each: suspend (P) -> Unit): Boolean

    /** Walk the video's frames for scoring. Returns whether the file decoded. */
    suspend fun videoFrames(original: ByteArray, each: suspend (P) -> Unit): Boolean
}
