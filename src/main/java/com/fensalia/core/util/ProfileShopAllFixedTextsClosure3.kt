package com.fensalia.core.util

internal object ProfileShopAllFixedTextsClosure3 : (String) -> String { override fun invoke(it: String): String = "Rose" }
