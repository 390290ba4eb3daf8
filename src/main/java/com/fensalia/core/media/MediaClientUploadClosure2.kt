package com.fensalia.core.media

internal object MediaClientUploadClosure2 : (Float) -> Unit {
    override fun invoke(fraction: Float) = Unit
}
