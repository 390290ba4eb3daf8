/*
 * Orders spans ascending by their from value; equal starts compare as zero.
 */
package com.fensalia.core.util

class ProfileShopCardCutSpansByStart : Comparator<ProfileShop.Span> { override fun compare(a: ProfileShop.Span, b: ProfileShop.Span): Int = compareValues(a.from, b.from) }
