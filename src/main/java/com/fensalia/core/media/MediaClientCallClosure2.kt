package com.fensalia.core.media

internal object MediaClientCallClosure2 : (Float) -> Unit {
    override fun invoke(fraction: Float) = Unit
}
