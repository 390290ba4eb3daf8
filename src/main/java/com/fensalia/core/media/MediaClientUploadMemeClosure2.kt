package com.fensalia.core.media

internal object MediaClientUploadMemeClosure2 : (String) -> Unit {
    override fun invoke(name: String) = Unit
}
