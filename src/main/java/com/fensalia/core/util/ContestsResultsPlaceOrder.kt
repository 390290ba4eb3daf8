/*
 * Orders results by ascending place; equal places compare as zero.
 */
package com.fensalia.core.util

class ContestsResultsPlaceOrder : Comparator<Contests.Shown> {
    override fun compare(a: Contests.Shown, b: Contests.Shown): Int =
        compareValues(a.place, b.place)
}
