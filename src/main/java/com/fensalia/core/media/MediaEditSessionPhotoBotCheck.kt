/*
 * Has a PictureBot check a prepared photo as a still, from its main bytes and thumbnail.
 */
package com.fensalia.core.media

internal class MediaEditSessionPhotoBotCheck(
    private val prepared: MediaPrep.Prepared
) : suspend (PictureBot) -> BotResult {
    override suspend fun invoke(bot: PictureBot): BotResult =
        bot.still(prepared.main, prepared.thumb)
}
