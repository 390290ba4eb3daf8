package com.fensalia.core.util

internal object ContestsResultsLinesForClosure3 : (Contests.Shown) -> Comparable<*> {
    override fun invoke(r: Contests.Shown): Comparable<*> = r.place
}
