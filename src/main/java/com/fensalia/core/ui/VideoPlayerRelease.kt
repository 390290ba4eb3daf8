/*
 * Stops playback and clears player, after which the toggle handler finds no view and does nothing.
 */
package com.fensalia.core.ui

import android.widget.VideoView

import androidx.compose.runtime.MutableState

internal class VideoPlayerRelease(
    private val player: MutableState<VideoView?>,
) : (VideoView) -> Unit {
    override fun invoke(view: VideoView) {
        view.stopPlayback()
        player.value = null
    }
}
