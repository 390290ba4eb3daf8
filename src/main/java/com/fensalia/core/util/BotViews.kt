package com.fensalia.core.util

import com.fensalia.core.media.LoungeImage
import kotlin.math.max
import kotlin.math.min

/**
 * HOW the guard looks at something: which regions of a picture or frame are read,
 * and at which times a video is sampled.
 */
object BotViews {

    /** Downscale cap for a frame's longest side. */
    const val FRAME_MAX_SIDE = 640

    /** How many frames of a video are looked at. */
    const val VIDEO_FRAMES = 8

    /**
     * The regions worth looking at in a still, or null when
     * [LoungeImage.stillShapeOk] refuses its shape.
     */
    fun still(w: Int, h: Int): List<LoungeImage.Rect>? =
        if (LoungeImage.stillShapeOk(w, h)) LoungeImage.views(w, h) else null

    /**
     * A clip frame's regions: the whole frame, then squares along the long side.
     * Empty for a non-positive size.
     */
    fun frame(w: Int, h: Int): List<LoungeImage.Rect> {
        if (w <= 0 || h <= 0) return emptyList()
        val side = min(w, h)
        return buildList {
            add(LoungeImage.Rect(0, 0, w, h))
            for (off in LoungeImage.squareOffsets(max(w, h), side)) {
                val o = off.toInt()
                add(if (w >= h) LoungeImage.Rect(o, 0, side, side) else LoungeImage.Rect(0, o, side, side))
            }
        }
    }

    /** Frame times at the centres of [VIDEO_FRAMES] equal slices of the clip,
     *  so each one lies strictly inside the ends. */
    fun videoTimes(durationMs: Long): List<Long> {
        if (durationMs <= 0) return emptyList()
        return (0 until VIDEO_FRAMES).map { (2 * it + 1) * durationMs / (2 * VIDEO_FRAMES) }
    }
}
