package com.fensalia.core.media

internal object MediaClientUploadClosure3 : (String) -> Unit {
    override fun invoke(name: String) = Unit
}
