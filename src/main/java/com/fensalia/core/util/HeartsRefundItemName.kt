/*
 * Names a refunded product with humanize, so "pet_fox" becomes "Pet fox".
 */
package com.fensalia.core.util

internal object HeartsRefundItemName : (String) -> String {
    override fun invoke(product: String) = ProfileShop.humanize(product)
}
