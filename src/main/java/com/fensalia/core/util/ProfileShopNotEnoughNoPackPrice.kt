package com.fensalia.core.util

internal object ProfileShopNotEnoughNoPackPrice : (Hearts.Pack) -> Nothing? { override fun invoke(it: Hearts.Pack): Nothing? = null }
