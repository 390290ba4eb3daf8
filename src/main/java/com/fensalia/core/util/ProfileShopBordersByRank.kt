package com.fensalia.core.util

class ProfileShopBordersByRank : Comparator<ProfileShop.Border> { override fun compare(o: ProfileShop.Border, o1: ProfileShop.Border): Int = compareValues(ProfileShop.rankOf(o.id), ProfileShop.rankOf(o1.id)) }
