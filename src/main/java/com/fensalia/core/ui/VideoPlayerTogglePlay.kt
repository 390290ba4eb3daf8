/*
 * Pauses or starts the view in player according to playing, then flips playing; with no view
 * nothing runs and playing stays unchanged.
 */
package com.fensalia.core.ui

import android.widget.VideoView

import androidx.compose.runtime.MutableState

internal class VideoPlayerTogglePlay(
    private val player: MutableState<VideoView?>,
    private val playing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val view = player.value ?: return
        if (playing.value) {
            view.pause()
        } else {
            view.start()
        }
        playing.value = !playing.value
    }
}
