/*
 * Returns the gift id itself, for places that need a name function.
 */
package com.fensalia.core.util

internal object HeartsGiftIdAsName : (String) -> String {
    override fun invoke(giftId: String) = giftId
}
