package com.fensalia.core.util

/** Orders two slots by [previous] first, then by rank. */
class VipThenByRank(
    private val previous: Comparator<Vip.Slot>,
) : Comparator<Vip.Slot> {

    override fun compare(o: Vip.Slot, o1: Vip.Slot): Int {
        val result = previous.compare(o, o1)
        if (result != 0) {
            return result
        }
        return o.rank.compareTo(o1.rank)
    }
}
