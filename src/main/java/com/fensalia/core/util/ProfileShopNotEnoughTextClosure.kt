package com.fensalia.core.util

internal object ProfileShopNotEnoughTextClosure : (Hearts.Pack) -> Nothing? { override fun invoke(it: Hearts.Pack): Nothing? = null }
