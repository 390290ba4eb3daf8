/*
 * Selector returning the result's place unchanged, so results order by place.
 */
package com.fensalia.core.util

internal object ContestsResultsPlaceKey : (Contests.Shown) -> Comparable<*> {
    override fun invoke(r: Contests.Shown): Comparable<*> = r.place
}
