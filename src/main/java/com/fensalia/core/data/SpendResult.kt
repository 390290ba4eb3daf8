package com.fensalia.core.data

/**
 * The outcome of one spend.
 */
sealed class SpendResult {
    /** Went through now. [reply] is the server's answer. */
    data class Done(val reply: ApiReply) : SpendResult()

    /**
     * An earlier attempt already went through. [text] is ready to show.
     */
    data class EarlierWentThrough(val text: String) : SpendResult()

    /**
     * The spend was turned down. [reply] is the answer, when there is one.
     */
    data class Refused(val text: String, val reply: ApiReply?) : SpendResult()

    /**
     * The answer never came back, so nothing is known yet - not that
     * it failed.
     */
    data class Unsure(
        val text: String = "Couldn't connect, so we don't know yet if that went through. " +
            "We'll check the next time you open the app. Nothing is ever charged twice.",
    ) : SpendResult()
}
