package com.fensalia.core.data

/**
 * One Play purchase, as far as the code needs it.
 */
data class StorePurchase(
    val productId: String,
    /** What the server has to check against the store. */
    val token: String,
    val state: State,
    val orderId: String? = null,
) {
    enum class State { PURCHASED, PENDING, OTHER }
}
