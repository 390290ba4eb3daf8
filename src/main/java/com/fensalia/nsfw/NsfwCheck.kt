package com.fensalia.nsfw

import android.content.Context
import android.graphics.Bitmap
import com.fensalia.core.media.PictureCheck
import com.fensalia.core.util.NudityScores
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.tensorflow.lite.Interpreter

/**
 * Scores a 224×224 image for NSFW content using a TFLite model loaded from the
 * [ASSET] file. The five model outputs are handed to [NudityScores.of].
 */
class NsfwCheck(
    context: Context,
) : PictureCheck {
    // Hold the application context (not an Activity) to prevent leaks.
    private val app = context.applicationContext

    override val tag: String = TAG

    override val available: Boolean = true

    private val lock = Mutex()

    // Lazily opened on the first score() call, running on two CPU threads.
    private var interpreter: Interpreter? = null

    // Pre-allocated direct ByteBuffer: 1×224×224×3 float32 elements (Range [0,1]).
    // Reused across calls.
    private val input: ByteBuffer =
        ByteBuffer
            .allocateDirect(1 * SIDE * SIDE * 3 * 4)
            .order(ByteOrder.nativeOrder())

    // Pre-allocated output buffer: shape [1][5].
    private val output = Array(1) { FloatArray(5) }

    // Pre-allocated pixel buffer for extracting 224×224 ARGB_8888 pixels in one bulk call.
    private val pixels = IntArray(SIDE * SIDE) // 50 176 elements

    /**
     * Pre-process [view] to 224×224 and run inference, returning a [NudityScores].
     *
     * Normalization is a simple `/ 255f` per channel, RGB channel order.
     *
     * Runs on [Dispatchers.Default] inside a [Mutex] to serialise access to the single
     * shared [interpreter] and the shared buffers.
     */
    override suspend fun score(view: Bitmap): NudityScores =
        withContext(Dispatchers.Default) {
            lock.withLock {
                val tl = interpreter ?: open().also { interpreter = it }

                // Resize to the model input size only if needed.
                val src =
                    if (view.width == SIDE && view.height == SIDE) {
                        view
                    } else {
                        Bitmap.createScaledBitmap(view, SIDE, SIDE, true)
                    }
                try {
                    // Bulk-extract ARGB pixels.
                    src.getPixels(pixels, 0, SIDE, 0, 0, SIDE, SIDE)
                } finally {
                    if (src !== view) src.recycle()
                }

                // Map ARGB → RGB float32 in [0, 1].
                input.rewind()
                for (px in pixels) {
                    input.putFloat(((px shr 16) and 0xFF) / 255f) // R
                    input.putFloat(((px shr 8) and 0xFF) / 255f) // G
                    input.putFloat((px and 0xFF) / 255f) // B
                }
                input.rewind()

                // Run inference and copy the output out before releasing the lock.
                tl.run(input, output)
                NudityScores.of(output[0].copyOf())
            }
        }

    /** Closes the [interpreter]; a later [score] call opens it again. */
    override fun close() {
        // Launch a fire-and-forget coroutine so close() stays non-suspend.
        closer.launch {
            lock.withLock {
                interpreter?.close()
                interpreter = null
            }
        }
    }

    private fun open(): Interpreter =
        Interpreter(
            map(app),
            Interpreter.Options().setNumThreads(2),
        )

    companion object {
        /** The model asset path. */
        const val ASSET = "nsfw_mnv2_224_f16.tflite"

        /** Identifies the model that produced a set of scores. */
        const val TAG = "gm-mnv2-224-3"

        /** Model input side length in pixels (height == width; square input). */
        const val SIDE = 224

        /** Probe used by [NsfwChecks] to see whether the model asset is present. */
        fun hasModel(context: Context): Boolean =
            try {
                context.assets.openFd(ASSET).close()
                true
            } catch (_: Throwable) {
                false
            }

        /** App-lifetime scope for fire-and-forget [close] launches. */
        private val closer = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        /** Memory-maps [ASSET] into a [MappedByteBuffer] for the TFLite [Interpreter] constructor. */
        private fun map(context: Context): MappedByteBuffer =
            context.assets.openFd(ASSET).use { fd ->
                FileInputStream(fd.fileDescriptor).channel.use { ch ->
                    ch.map(FileChannel.MapMode.READ_ONLY, fd.startOffset, fd.declaredLength)
                }
            }
    }
}
