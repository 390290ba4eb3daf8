/*
 * Ignores the pack it gets and always returns null, the only value Nothing? allows.
 */
package com.fensalia.core.util

internal object ProfileShopNotEnoughNoPackPrice : (Hearts.Pack) -> Nothing? { override fun invoke(pack: Hearts.Pack): Nothing? = null }
