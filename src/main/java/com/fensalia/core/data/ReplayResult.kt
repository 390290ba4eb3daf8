package com.fensalia.core.data

/**
 * What the replay reported about a recorded spend.
 */
sealed class ReplayResult {
    /** The server has the call, and now says what it decided. */
    data class WentThrough(val text: String, val reply: ApiReply) : ReplayResult()
    /** The server never received the call. */
    data object DidNotHappen : ReplayResult()
    /** The outcome is still not known. */
    data object StillUnknown : ReplayResult()
    /** There was no recorded spend. */
    data object NothingStored : ReplayResult()
}
