package com.fensalia.core.media

import com.fensalia.core.util.BotConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The picture moderation bot: scores a picture's frames with a [PictureCheck] and assembles the result.
 */
class PictureBot(
    private val check: PictureCheck,
    config: BotConfig,
) {
    /** Thresholds & policy (see [BotConfig]). */
    @Volatile var config: BotConfig = config

    private val engine = BotEngine(media = AndroidBotMedia, score = check::score)

    /** The tag reported by the picture check. */
    val tag: String get() = check.tag

    /** Score and assemble a still photo. */
    suspend fun still(jpeg: ByteArray, thumb: ByteArray?): BotResult = run { engine.still(jpeg, thumb) }

    /** Score and assemble an animated GIF. */
    suspend fun gif(bytes: ByteArray, thumb: ByteArray?): BotResult = run { engine.gif(bytes, thumb) }

    /** Score and assemble a video with its poster. */
    suspend fun video(mp4: ByteArray, poster: ByteArray?): BotResult = run { engine.video(mp4, poster) }

    private suspend fun run(block: suspend () -> BotResult): BotResult = withContext(Dispatchers.Default) {
        block().copy(tag = tag, config = config, forced = BotDebug.force)
    }

    companion object {
        /** Build a picture bot from a check; `null` if the check can't score frames. */
        fun of(check: PictureCheck, config: BotConfig = BotConfig.DEFAULT): PictureBot? =
            if (check.scores) PictureBot(check, config) else null
    }
}
