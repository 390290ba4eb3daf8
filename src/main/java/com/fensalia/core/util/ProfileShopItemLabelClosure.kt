package com.fensalia.core.util

internal object ProfileShopItemLabelClosure : (String) -> String { override fun invoke(it: String): String = ProfileShop.humanize(it) }
