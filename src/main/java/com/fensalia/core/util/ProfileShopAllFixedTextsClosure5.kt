package com.fensalia.core.util

internal object ProfileShopAllFixedTextsClosure5 : (String) -> String { override fun invoke(it: String): String = "Rose" }
