package com.fensalia.core.media

/**
 * Pure-Kotlin GIF header reader. It checks the GIF87a/89a magic, walks the
 * block structure, records every frame's placement and delay, and skips
 * the LZW data without inflating it.
 *
 * A frame carries no pixels: `index` is its decode order, `startMs` its
 * start inside the animation (the sum of the earlier frames' delays; the
 * total is [Info.totalMs]). Invalid input throws [GifException] with a
 * readable reason.
 */
object GifFrames {

    class GifException(message: String) : Exception(message)

    data class Frame(
        val index: Int,
        val startMs: Int,
        /** Delay in ms as read from the graphic control block; 0 stays 0. */
        val delayMs: Int,
        val left: Int,
        val top: Int,
        val width: Int,
        val height: Int,
    )

    data class Info(val width: Int, val height: Int, val frames: List<Frame>) {
        val totalMs: Int get() = frames.sumOf { it.delayMs }
    }

    /** The GIF87a/GIF89a magic — the only thing sniffed from a header. */
    fun isGif(bytes: ByteArray): Boolean {
        if (bytes.size < 6) return false
        val magic = String(bytes, 0, 6, Charsets.US_ASCII)
        return magic == "GIF87a" || magic == "GIF89a"
    }

    /** Walks the block structure from the logical screen descriptor to
     * the trailer and returns every frame. Bounds-checked against a
     * truncated or corrupt file, at most 1000 frames. */
    fun parse(bytes: ByteArray): Info {
        if (!isGif(bytes)) throw GifException("Not a GIF")
        val reader = Reader(bytes, 6)
        val screenWidth = reader.u16()
        val screenHeight = reader.u16()
        val packed = reader.u8()
        reader.skip(2)
        if (packed and 0x80 != 0) reader.skip(3 * (1 shl (packed and 0x07) + 1))

        val frames = ArrayList<Frame>()
        var time = 0
        var pendingDelay = 0
        while (true) {
            when (val block = reader.u8()) {
                0x2C -> {
                    val left = reader.u16()
                    val top = reader.u16()
                    val width = reader.u16()
                    val height = reader.u16()
                    val imagePacked = reader.u8()
                    if (imagePacked and 0x80 != 0) reader.skip(3 * (1 shl (imagePacked and 0x07) + 1))
                    val lzwMinimum = reader.u8()
                    if (lzwMinimum !in 2..11) throw GifException("Bad LZW code size")
                    reader.skipSubBlocks()
                    frames += Frame(frames.size, time, pendingDelay, left, top, width, height)
                    time += pendingDelay
                    pendingDelay = 0
                    if (frames.size > READ_LIMIT) throw GifException("Too many frames")
                }
                0x21 -> {
                    // Only the Graphic Control Extension carries the
                    // delay; every other extension is sub-blocks we
                    // step over.
                    if (reader.u8() == 0xF9) {
                        val size = reader.u8()
                        if (size < 4) throw GifException("Short graphic control block")
                        reader.u8() // packed field, not used
                        pendingDelay = reader.u16() * 10 // hundredths → ms
                        reader.skip(size - 3)
                        reader.skipSubBlocks()
                    } else {
                        reader.skipSubBlocks()
                    }
                }
                0x3B -> break
                else -> throw GifException("Unexpected block 0x${block.toString(16)}")
            }
        }
        if (frames.isEmpty()) throw GifException("No frames")
        if (screenWidth <= 0 || screenHeight <= 0) throw GifException("No size")
        return Info(screenWidth, screenHeight, frames)
    }

    private class Reader(private val b: ByteArray, var pos: Int) {
        fun u8(): Int = if (pos < b.size) b[pos++].toInt() and 0xFF
        else throw GifException("The GIF ends too early")

        fun u16(): Int = u8() or (u8() shl 8)

        fun skip(n: Int) {
            if (n < 0 || pos + n > b.size) throw GifException("The GIF ends too early")
            pos += n
        }

        /** Sub-blocks: one length byte plus data, until the 0 block. */
        fun skipSubBlocks() {
            while (true) {
                val size = u8()
                if (size == 0) return
                skip(size)
            }
        }
    }

    private const val READ_LIMIT = 1000
}
