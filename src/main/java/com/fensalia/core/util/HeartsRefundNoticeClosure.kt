package com.fensalia.core.util

internal object HeartsRefundNoticeClosure : (String) -> String {
    override fun invoke(product: String) = ProfileShop.humanize(product)
}
