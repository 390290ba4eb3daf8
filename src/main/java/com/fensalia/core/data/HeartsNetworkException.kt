package com.fensalia.core.data

/**
 * Raised when a hearts call can't reach the server, hearts aren't set up, or
 * the sign-in can't be confirmed.
 */
class HeartsNetworkException(
    message: String = "Couldn't connect. Check your internet connection and try again.",
    cause: Throwable? = null,
) : Exception(message, cause)
