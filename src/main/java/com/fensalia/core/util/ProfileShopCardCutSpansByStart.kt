package com.fensalia.core.util

class ProfileShopCardCutSpansByStart : Comparator<ProfileShop.Span> { override fun compare(o: ProfileShop.Span, o1: ProfileShop.Span): Int = compareValues(o.from, o1.from) }
