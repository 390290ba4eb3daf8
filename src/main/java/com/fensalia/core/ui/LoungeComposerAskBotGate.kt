package com.fensalia.core.ui

import com.fensalia.core.media.BotGate

/**
 * Asks the bot gate before a picture is picked.
 */
internal class LoungeComposerAskBotGate(
    private val gate: BotGate,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = gate.ask(BotGate.Kind.PICTURE)
}
