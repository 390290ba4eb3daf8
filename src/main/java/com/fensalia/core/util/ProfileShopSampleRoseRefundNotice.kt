package com.fensalia.core.util

internal object ProfileShopSampleRoseRefundNotice : (String) -> String { override fun invoke(it: String): String = "Rose" }
