package com.fensalia.core.media

import android.graphics.Bitmap

import com.fensalia.core.util.NudityScores

/**
 * An engine that scores a single frame for the picture moderation bot.
 */
interface PictureCheck {
    /** Whether this engine is wired in and can produce frame scores. */
    val available: Boolean

    /** The tag this engine reports (empty when unwired). */
    val tag: String

    /** Score one decoded frame. */
    suspend fun score(view: Bitmap): NudityScores

    /** Release the engine's resources. */
    fun close()

    /** Whether [score] yields scores from this engine. */
    val scores: Boolean get() = available && tag.isNotEmpty()
}
