package com.fensalia.core.media

internal object MediaClientUploadMemeReplyClosure3x1 : (Float) -> Unit {
    override fun invoke(fraction: Float) = Unit
}
