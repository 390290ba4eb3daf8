package com.fensalia.core.media

/**
 * A debug override for the size check, cycled by [next].
 */
object BotDebug {

    /** true forces the size over, false under, null no override. */
    @Volatile
    var force: Boolean? = null

    /** The last step of [next]: under, but waiting. */
    @Volatile
    var holdBack: Boolean = false

    /** A short description of the current override. */
    fun label(): String = when {
        holdBack -> "under, but waits"
        force == null -> "real"
        force == true -> "over"
        else -> "under"
    }

    /** Advances to the next override: real, over, under, under but waiting, then back to real. */
    fun next() {
        when {
            holdBack -> { holdBack = false; force = null }
            force == null -> force = true
            force == true -> force = false
            else -> holdBack = true
        }
    }
}
