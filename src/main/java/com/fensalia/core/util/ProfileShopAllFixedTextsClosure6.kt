package com.fensalia.core.util

internal object ProfileShopAllFixedTextsClosure6 : (String) -> String { override fun invoke(it: String): String = "Rose" }
