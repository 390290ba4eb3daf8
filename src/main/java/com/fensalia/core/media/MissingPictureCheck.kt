/*
 * Picture check that reports itself unavailable and rejects every image instead of scoring it.
 */
package com.fensalia.core.media

import android.graphics.Bitmap
import com.fensalia.core.util.NudityScores

public object MissingPictureCheck : PictureCheck {
    override val tag: String = ""
    override val available = false

    private const val PICS_OFF = "Pictures are off in the Lounge."

    /**
     * Never returns scores; every call throws MediaException carrying PICS_OFF.
     */
    override suspend fun score(view: Bitmap): NudityScores = throw MediaException(PICS_OFF)
    override fun close() {}
}
