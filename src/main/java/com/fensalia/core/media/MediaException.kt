package com.fensalia.core.media

/**
 * A failure whose message can be shown to the member as it stands.
 */
open class MediaException(message: String) : Exception(message)
