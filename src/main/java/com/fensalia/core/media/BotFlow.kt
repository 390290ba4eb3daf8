package com.fensalia.core.media

import com.fensalia.core.util.BotNote

/** What the bot sends next for a picture that may need a person to check it. */
object BotFlow {

    sealed class Next {
        /** Send this note; [note] is null when there was no result to score. */
        data class Send(val note: BotNote?) : Next()
        /** The person declined: pick a different picture. */
        object PickAgain : Next()
    }

    /**
     * Decide what to send. [ask] is only called for an over-the-line result, and suspends
     * until a person chooses.
     *
     *  - no result                                                   -> send without a note
     *  - not scorable (undecodable picture, or the scorer failed)   -> note with an error, nothing asked
     *  - under the line                                              -> note, nothing asked
     *  - over the line and "Ask a person to check" chosen (true)     -> note, asked true
     *  - over the line and "Pick another picture" chosen (false)     -> no note, pick again
     */
    suspend fun next(result: BotResult?, ask: suspend () -> Boolean): Next {
        if (result == null) return Next.Send(null)
        if (!result.over()) return Next.Send(result.note(asked = false))
        val chosen = ask()
        return if (chosen) Next.Send(result.note(asked = true)) else Next.PickAgain
    }
}
