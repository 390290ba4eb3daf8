/*
 * Selector giving the category's order, or 9 when Contests.cat finds none.
 */
package com.fensalia.core.util

internal object ContestsResultsCatOrderKey : (Contests.Shown) -> Comparable<*> {
    override fun invoke(r: Contests.Shown): Comparable<*> = Contests.cat(r.cat)?.order ?: 9
}
