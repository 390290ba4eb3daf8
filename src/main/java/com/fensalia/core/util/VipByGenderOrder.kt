package com.fensalia.core.util

/** Orders two slots by gender rank alone. */
class VipByGenderOrder : Comparator<Vip.Slot> {
    override fun compare(a: Vip.Slot, b: Vip.Slot): Int =
        Vip.GENDERS.indexOf(a.gender).compareTo(Vip.GENDERS.indexOf(b.gender))
}
