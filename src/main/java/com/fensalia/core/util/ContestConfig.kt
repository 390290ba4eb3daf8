package com.fensalia.core.util

/**
 * The remote contest configuration. A missing document parses to the
 * [OFF] default — contests off.
 */
data class ContestConfig(
    val on: Boolean = false,
    /** categoryId → enabled. Absent key = enabled. */
    val cats: Map<String, Boolean> = emptyMap(),
    /** Two-letter country codes. */
    val countries: List<String> = listOf("US"),
    /** Prize amounts for places 1–3. A missing, wrong-length or out-of-range
     *  value falls back to [DEFAULT_PRIZES]. */
    val prizes: List<Int> = DEFAULT_PRIZES,
    /** Minimum number of votes. */
    val minVotes: Int = 3,
    /** Minimum voter account age in days. */
    val minVoterDays: Int = 7,
    /** Per-user yearly cap on prize hearts. */
    val maxPrizeHeartsPerYear: Int = 15000,
    /** Version of the contest rules. Absent or invalid → "2026-10-02". */
    val rulesVersion: String = "2026-10-02",
) {
    /** Absent key = enabled. */
    fun catOn(id: String): Boolean = cats[id] ?: true
    val catsOn: List<Contests.Cat> get() = Contests.CATS.filter { catOn(it.id) }

    companion object {
        /** Default contest rules version. */
        const val DEFAULT_RULES_VERSION = "2026-10-02"

        val DEFAULT_PRIZES = listOf(100, 50, 25)
        val PRIZE_RANGE = 0L..10_000L

        /** Missing doc or any malformed field → all off/safe: contests off. */
        val OFF = ContestConfig()

        /** Accepts Long or Int values. */
        private fun intOf(v: Any?): Long? = (v as? Long) ?: (v as? Int)?.toLong()

        fun parse(data: Map<String, Any?>?): ContestConfig {
            if (data == null) return OFF
            return ContestConfig(
                on = data["on"] as? Boolean ?: false,
                cats = (data["cats"] as? Map<*, *>)?.entries
                    ?.mapNotNull { (k, v) ->
                        (k as? String)?.let { it to (v as? Boolean ?: false) }
                    }?.toMap() ?: emptyMap(),
                countries = (data["countries"] as? List<*>)
                    ?.takeIf { it.isNotEmpty() && it.size <= 50 && it.all { c -> c is String && c.matches(Regex("^[A-Z]{2}$")) } }
                    ?.map { it as String } ?: listOf("US"),
                prizes = (data["prizes"] as? List<*>)
                    ?.map { intOf(it) }
                    ?.takeIf { it.size == 3 && it.all { p -> p != null && p in PRIZE_RANGE } }
                    ?.map { it!!.toInt() } ?: DEFAULT_PRIZES,
                minVotes = intOf(data["minVotes"])?.takeIf { it in 1..1000 }?.toInt() ?: 3,
                minVoterDays = intOf(data["minVoterDays"])?.takeIf { it in 0..365 }?.toInt() ?: 7,
                maxPrizeHeartsPerYear = intOf(data["maxPrizeHeartsPerYear"])
                    ?.takeIf { it in 0..100_000 }?.toInt() ?: 15000,
                rulesVersion = (data["rulesVersion"] as? String)
                    ?.takeIf { it.isNotEmpty() && it.length <= 20 }
                    ?: DEFAULT_RULES_VERSION,
            )
        }
    }
}
