package com.fensalia.core.util

object GenderMatch {

    /** True when I seek their gender and they seek mine. */
    fun mutual(
        myGender: String,
        mySeeking: Collection<String>,
        theirGender: String,
        theirSeeking: Collection<String>
    ): Boolean =
        myGender.isNotEmpty() && theirGender in mySeeking && myGender in theirSeeking

    /** Like [mutual], but false while my gender or seeking list is unknown. */
    fun canLike(
        myGender: String?,
        mySeeking: Collection<String>?,
        theirGender: String,
        theirSeeking: Collection<String>
    ): Boolean =
        myGender != null && mySeeking != null &&
            mutual(myGender, mySeeking, theirGender, theirSeeking)

    /** Query filter: gender among [genders] and `seeking` containing [seekingContains]. */
    data class Filter(
        val genders: List<String>,
        /** Value the candidate's `seeking` array must contain. */
        val seekingContains: String,
        val equality: Boolean = false
    )

    /** Budget shared out among the sought genders by [cellsPerQuery]. */
    const val MAX_PAIRS = 19

    /** Default for splitting filters into one per sought gender. */
    const val PER_GENDER = false

    fun filters(myGender: String, mySeeking: Collection<String>, perGender: Boolean = PER_GENDER): List<Filter> {
        val sk = mySeeking.filter { it.isNotEmpty() }.distinct()
        // nothing to match against without a gender or a seeking list
        if (myGender.isEmpty() || sk.isEmpty()) return emptyList()
        return if (perGender) sk.map { g -> Filter(listOf(g), myGender, equality = true) }
        else listOf(Filter(sk, myGender)) // one filter over all sought genders
    }

    /** [MAX_PAIRS] split across the sought genders, unless each gender has its own query. */
    fun cellsPerQuery(seekingCount: Int, perGender: Boolean = PER_GENDER): Int =
        MAX_PAIRS / (if (!perGender) seekingCount.coerceAtLeast(1) else 1)

    /** Query operations used by [applyTo]. */
    interface Ops<Q> {
        fun whereIn(q: Q, field: String, values: List<String>): Q
        fun whereEqualTo(q: Q, field: String, value: String): Q
        fun whereArrayContains(q: Q, field: String, value: String): Q
    }

    /**
     * Adds the filter's clauses to [q]: `gender ==` the single gender when [Filter.equality],
     * otherwise `gender in` the genders; then `seeking` contains [Filter.seekingContains].
     */
    fun <Q> applyTo(q: Q, f: Filter, ops: Ops<Q>): Q {
        val g = if (f.equality) ops.whereEqualTo(q, "gender", f.genders.single())
                else ops.whereIn(q, "gender", f.genders)
        return ops.whereArrayContains(g, "seeking", f.seekingContains)
    }
}
