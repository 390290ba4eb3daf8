package com.fensalia.core.util

internal object ProfileShopSampleRoseBorderRefund : (String) -> String { override fun invoke(it: String): String = "Rose" }
