package com.fensalia.core.util

/** Threshold checks over [NudityScores]. */
object NudityRules {

    /** A per-category flag: score at or above an enabled threshold. */
    private fun hit(score: Float, threshold: Float): Boolean = !NsfwThresholds.isOff(threshold) && score >= threshold

    // === Derived flags ===

    /** Over ANY enabled threshold incl. the combined porn + hentai check. neutral alone never flags. */
    fun over(s: NudityScores, t: NsfwThresholds): Boolean =
        hit(s.porn, t.porn) || hit(s.hentai, t.hentai) || hit(s.porn + s.hentai, t.pornHentai) || hit(s.sexy, t.sexy)

    /** Per-category max over a non-empty set of scores — never an average. */
    fun maxOf(views: List<NudityScores>): NudityScores {
        require(views.isNotEmpty())
        return NudityScores(
            drawings = views.maxOf { it.drawings },
            hentai = views.maxOf { it.hentai },
            neutral = views.maxOf { it.neutral },
            porn = views.maxOf { it.porn },
            sexy = views.maxOf { it.sexy },
        )
    }
}
