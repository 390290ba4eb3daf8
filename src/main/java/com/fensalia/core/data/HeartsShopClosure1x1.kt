package com.fensalia.core.data

import kotlinx.coroutines.CoroutineScope

internal class HeartsShopClosure1x1(
    private val shop: HeartsShop,
    private val update: PurchaseUpdate,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        shop.handle(update)
    }
}
