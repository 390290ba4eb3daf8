package com.fensalia.mingle

/**
 * Thrown when a request is rate limited. The message carries the reason.
 */
class RateLimitedException(
    message: String,
) : Exception(message)
