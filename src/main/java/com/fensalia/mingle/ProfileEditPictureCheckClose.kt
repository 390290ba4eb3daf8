/*
 * A Compose disposable-effect result that closes the given PictureCheck when the effect is
 * disposed.
 */
package com.fensalia.mingle

import androidx.compose.runtime.DisposableEffectResult
import com.fensalia.core.media.PictureCheck

class ProfileEditPictureCheckClose(
    private val check: PictureCheck,
) : DisposableEffectResult {
    override fun dispose() {
        check.close()
    }
}
