/*
 * Turns any Number into a Long, truncating decimals; anything else, null included, gives null.
 */
package com.fensalia.core.util

internal object ProfileShopOwnedNumberAsLong : (Any?) -> Long? { override fun invoke(o: Any?): Long? = (o as? Number)?.toLong() }
