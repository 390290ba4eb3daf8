package com.fensalia.core.util

internal object ProfileShopConfirmClosure : (Hearts.Pack) -> Nothing? { override fun invoke(it: Hearts.Pack): Nothing? = null }
