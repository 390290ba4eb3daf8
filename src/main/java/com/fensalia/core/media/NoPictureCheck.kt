/*
 * Picture check that reports itself available and rates every image as safe.
 */
package com.fensalia.core.media

import android.graphics.Bitmap
import com.fensalia.core.util.NudityScores

public object NoPictureCheck : PictureCheck {
    override val tag: String = ""
    override val available = true

    /**
     * The bitmap is never read or analysed.
     */
    override suspend fun score(view: Bitmap): NudityScores = NudityScores.SAFE
    override fun close() {}
}
