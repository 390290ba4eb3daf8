/*
 * Sorts borders ascending by the value ProfileShop.rankOf gives each border's id.
 */
package com.fensalia.core.util

class ProfileShopBordersByRank : Comparator<ProfileShop.Border> { override fun compare(a: ProfileShop.Border, b: ProfileShop.Border): Int = compareValues(ProfileShop.rankOf(a.id), ProfileShop.rankOf(b.id)) }
