package com.fensalia.core.util

internal object ProfileShopHumanizedPresentName : (String) -> String { override fun invoke(it: String): String = ProfileShop.humanize(it) }
