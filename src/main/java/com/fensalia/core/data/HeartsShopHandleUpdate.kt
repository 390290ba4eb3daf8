/*
 * Runs shop.handle for one PurchaseUpdate as a suspend block; the scope argument is not used.
 */
package com.fensalia.core.data

import kotlinx.coroutines.CoroutineScope

internal class HeartsShopHandleUpdate(
    private val shop: HeartsShop,
    private val update: PurchaseUpdate,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        shop.handle(update)
    }
}
