package com.fensalia.core.ui

import android.content.Context
import com.fensalia.core.media.PictureCheck
import com.fensalia.core.media.ReviewIds
import com.fensalia.core.util.Lounge

/**
 * What a Lounge edition switches on.
 *
 * The derived flags all follow from [ed]:
 *  - [clean] — whether the edition is a clean one.
 *  - [checksPictures] — whether pictures are checked.
 *  - [postsChk] — whether posts are checked.
 *  - [reviewApp] — the review app id for this edition.
 */
class LoungeEdition(
    /** Edition name; "adult" marks the adult edition. */
    val ed: String,
    val versionCode: Int,
    /** Whether this is a debug build. */
    val debug: Boolean,
    /** Builds the picture check for a context. */
    val newPictureCheck: (Context) -> PictureCheck,
    /** Hook run after a block (default no-op). */
    val afterBlock: suspend (String) -> Unit = {},
) {
    val adult: Boolean get() = ed == "adult"
    val clean: Boolean get() = Lounge.isClean(ed)
    val checksPictures: Boolean get() = Lounge.checksPictures(ed)
    val postsChk: Boolean get() = Lounge.postsChk(ed)
    val reviewApp: String get() = ReviewIds.appFor(ed)
}
