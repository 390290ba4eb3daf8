package com.fensalia.core.util

internal object ProfileShopSampleRoseUpgrade : (String) -> String { override fun invoke(it: String): String = "Rose" }
