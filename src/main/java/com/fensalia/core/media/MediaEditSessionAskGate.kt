/*
 * Asks session.gate about kind and returns its Boolean answer, suspending until the answer comes.
 */
package com.fensalia.core.media

internal class MediaEditSessionAskGate(
    private val session: MediaEditSession,
    private val kind: BotGate.Kind
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = session.gate.ask(kind)
}
