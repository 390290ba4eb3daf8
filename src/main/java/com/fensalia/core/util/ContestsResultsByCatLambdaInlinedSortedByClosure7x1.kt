package com.fensalia.core.util

class ContestsResultsByCatLambdaInlinedSortedByClosure7x1 : Comparator<Contests.Shown> {
    override fun compare(a: Contests.Shown, b: Contests.Shown): Int =
        compareValues(a.place, b.place)
}
