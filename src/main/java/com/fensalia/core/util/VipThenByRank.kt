package com.fensalia.core.util

/** Orders two slots by [previous] first, then by rank. */
class VipThenByRank(
    private val previous: Comparator<Vip.Slot>,
) : Comparator<Vip.Slot> {

    override fun compare(a: Vip.Slot, b: Vip.Slot): Int {
        val result = previous.compare(a, b)
        if (result != 0) {
            return result
        }
        return a.rank.compareTo(b.rank)
    }
}
