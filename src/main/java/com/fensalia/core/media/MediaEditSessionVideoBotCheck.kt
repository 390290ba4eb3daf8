/*
 * Has a PictureBot check a prepared video from its main bytes and its thumbnail, which may be
 * null.
 */
package com.fensalia.core.media

internal class MediaEditSessionVideoBotCheck(
    private val prepared: MediaPrep.Prepared
) : suspend (PictureBot) -> BotResult {
    override suspend fun invoke(bot: PictureBot): BotResult =
        bot.video(prepared.main, prepared.thumb)
}
