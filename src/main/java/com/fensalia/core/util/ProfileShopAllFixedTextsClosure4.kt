package com.fensalia.core.util

internal object ProfileShopAllFixedTextsClosure4 : (String) -> String { override fun invoke(it: String): String = "Rose" }
