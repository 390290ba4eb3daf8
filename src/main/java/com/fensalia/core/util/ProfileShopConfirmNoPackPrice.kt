package com.fensalia.core.util

internal object ProfileShopConfirmNoPackPrice : (Hearts.Pack) -> Nothing? { override fun invoke(it: Hearts.Pack): Nothing? = null }
