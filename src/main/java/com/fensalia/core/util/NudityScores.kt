package com.fensalia.core.util

/**
 * The picture checker's scores for a bitmap, one per label, in the order the checker reports them.
 */
data class NudityScores(
    val drawings: Float,
    val hentai: Float,
    val neutral: Float,
    val porn: Float,
    val sexy: Float,
) {
    companion object {
        /**
         * Scores that read as fully neutral, with every other label at zero.
         */
        val SAFE = NudityScores(drawings = 0f, hentai = 0f, neutral = 1f, porn = 0f, sexy = 0f)

        /**
         * Builds the scores from the checker's raw output, which must hold exactly five values in label order.
         */
        fun of(out: FloatArray): NudityScores {
            require(out.size == 5) { "The picture checker gave ${out.size} scores, not 5." }
            return NudityScores(out[0], out[1], out[2], out[3], out[4])
        }
    }
}
