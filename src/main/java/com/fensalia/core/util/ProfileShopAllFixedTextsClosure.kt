package com.fensalia.core.util

internal object ProfileShopAllFixedTextsClosure : (String) -> String { override fun invoke(it: String): String = "Rose" }
