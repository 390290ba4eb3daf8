package com.fensalia.core.util

/** Orders two slots by gender rank alone. */
class VipByGenderOrder : Comparator<Vip.Slot> {
    override fun compare(o: Vip.Slot, o1: Vip.Slot): Int =
        Vip.GENDERS.indexOf(o.gender).compareTo(Vip.GENDERS.indexOf(o1.gender))
}
