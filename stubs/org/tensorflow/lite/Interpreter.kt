// Stand-in for TensorFlow Lite's Interpreter: no build of TensorFlow Lite runs on a desktop JVM and
// the model asset is not in the tree (NsfwChecks then falls back to MissingPictureCheck). It takes
// a model and options as the real one does, and refuses to run.
package org.tensorflow.lite

import java.nio.ByteBuffer

class Interpreter(private val model: ByteBuffer, private val options: Options) : AutoCloseable {

    class Options {
        var numThreads = 1
            private set

        fun setNumThreads(n: Int): Options = apply { numThreads = n }
    }

    fun run(input: Any, output: Any) {
        throw UnsupportedOperationException("TensorFlow Lite does not run on this machine.")
    }

    override fun close() {}
}
