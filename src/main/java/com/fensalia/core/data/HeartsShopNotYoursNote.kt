/*
 * Shows the server reply's own sentence under the "Hearts" title through shop.say.
 */
package com.fensalia.core.data

internal class HeartsShopNotYoursNote(
    private val shop: HeartsShop,
    private val reply: ApiReply,
) : () -> Unit {
    override fun invoke() =
        shop.say(HeartsShop.Message("Hearts", reply.sentence))
}
