package com.fensalia.core.ui

import android.media.MediaPlayer

import androidx.compose.runtime.mutableStateOf

import com.fensalia.core.media.MediaException

import java.io.File

/**
 * Plays one voice clip at a time through the phone's `MediaPlayer`.
 *
 * Starting another clip stops the one already going.
 */
internal class ClipPlayer {
    private var player: MediaPlayer? = null
    private val playingState = mutableStateOf(false)
    private fun setPlaying(value: Boolean) { playingState.value = value }
    val playing: Boolean get() = playingState.value

    /** Play a clip, stopping whatever was playing before it. */
    fun play(file: File) {
        stop()
        val next = MediaPlayer()
        try {
            next.setDataSource(file.path)
            next.setOnCompletionListener { stop() }
            next.prepare()
            next.start()
        } catch (error: Exception) {
            next.release()
            throw MediaException("This phone couldn't play that voice clip.")
        }
        player = next
        setPlaying(true)
    }

    /** Stop playing and let go of the phone's player. */
    fun stop() {
        player?.let { current ->
            runCatching { current.stop() }
            current.release()
        }
        player = null
        setPlaying(false)
    }
}
