/*
 * Fetches the clip for key through MediaClient and plays it with player, holding loading true
 * meanwhile and clearing any earlier error first. Other failures get their text from MediaErrors.
 */
package com.fensalia.core.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.MediaErrors

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

internal class VoicePlayButtonLoadAndPlay(
    private val player: ClipPlayer,
    private val context: Context,
    private val key: String,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loading.value = true
        error.value = null
        try {
            val file = MediaClient(context).file(key)
            player.play(file)
        } catch (e: CancellationException) {
            // Rethrown so cancellation isn't shown as a media error; it also skips the reset of
            // loading below.
            throw e
        } catch (e: Exception) {
            error.value = MediaErrors.forException(e)
        }
        loading.value = false
    }
}
