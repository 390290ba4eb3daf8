/*
 * Loads the bot config. When the model has no bot, it returns BotConfig.DEFAULT and skips the
 * BotConfigRepository call.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.BotConfigRepository
import com.fensalia.core.util.BotConfig

import kotlinx.coroutines.CoroutineScope

internal class LoungeModelLoadBotConfig(
    private val model: LoungeModel,
) : suspend (CoroutineScope) -> BotConfig {
    override suspend fun invoke(scope: CoroutineScope): BotConfig =
        if (model.bot == null) BotConfig.DEFAULT
        else BotConfigRepository().load()
}
