/*
 * Shows the fixed "test_purchase" sentence from Hearts under the "Hearts" title through shop.say.
 */
package com.fensalia.core.data

import com.fensalia.core.util.Hearts

internal class HeartsShopTestPurchaseNote(private val shop: HeartsShop) : () -> Unit {
    override fun invoke() =
        shop.say(HeartsShop.Message("Hearts", Hearts.sentence("test_purchase")))
}
