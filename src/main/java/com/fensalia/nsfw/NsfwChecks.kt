package com.fensalia.nsfw

import android.content.Context
import com.fensalia.core.media.MissingPictureCheck
import com.fensalia.core.media.PictureCheck

/**
 * Returns an NSFW [PictureCheck] when the optional TFLite asset is bundled, otherwise a no-op
 * missing implementation.
 */
object NsfwChecks {
    /** Returns a context-bound NSFW check when [NsfwCheck.ASSET] is present, else a no-op. */
    fun create(context: Context): PictureCheck =
        if (NsfwCheck.hasModel(context)) {
            NsfwCheck(context)
        } else {
            MissingPictureCheck
        }
}
