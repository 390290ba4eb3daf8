package com.fensalia.mingle

import androidx.compose.runtime.DisposableEffectResult
import com.fensalia.core.media.PictureCheck

class MingleScreensMingleProfileEditInvokeInlinedOnDisposeClosure2x1(
    private val check: PictureCheck,
) : DisposableEffectResult {
    override fun dispose() {
        check.close()
    }
}
