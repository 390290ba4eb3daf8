package com.fensalia.core.util

internal object ProfileShopAllFixedTextsClosure2 : (String) -> String { override fun invoke(it: String): String = "Rose" }
