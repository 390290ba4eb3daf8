/*
 * Builds a VideoView for file and publishes it in player for the toggle and release handlers. Once
 * prepared, it seeks to 1 ms and sets ready; completion clears playing.
 */
package com.fensalia.core.ui

import android.content.Context
import android.widget.VideoView

import androidx.compose.runtime.MutableState

import java.io.File

internal class VideoPlayerCreateView(
    private val file: File,
    private val ready: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val player: MutableState<VideoView?>,
) : (Context) -> VideoView {
    override fun invoke(ctx: Context): VideoView {
        return VideoView(ctx).apply {
            setOnPreparedListener { seekTo(1); ready.value = true }
            setOnCompletionListener { playing.value = false }
            setOnErrorListener { _, _, _ ->
                error.value = "This phone couldn't play that video."
                // Returning true marks the error as handled, so VideoView does not also call the
                // completion listener.
                true
            }
            setVideoPath(file.path)
            player.value = this
        }
    }
}
