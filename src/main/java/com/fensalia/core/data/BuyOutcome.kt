/*
 * Sealed result type with exactly two cases, so a `when` over it can be exhaustive: launched, or
 * failed with a message.
 */
package com.fensalia.core.data

sealed class BuyOutcome {
    object Launched : BuyOutcome()
    data class Failed(val message: String) : BuyOutcome()
}
