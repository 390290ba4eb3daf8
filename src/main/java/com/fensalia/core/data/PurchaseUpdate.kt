package com.fensalia.core.data

/** A store callback, reduced to data. */
sealed class PurchaseUpdate {
    data class Purchases(val list: List<StorePurchase>) : PurchaseUpdate()
    data object UserCancelled : PurchaseUpdate()
    data class Error(val message: String) : PurchaseUpdate()
}
