package com.fensalia.core.data

/**
 * The Play Billing seam, so a fake can stand in for it in unit tests.
 */
interface BillingGateway {

    /** Open the connection. False when Play Billing is unavailable. */
    suspend fun connect(): Boolean

    /**
     * Price the given product ids. Ids the store doesn't list are absent from the result.
     */
    suspend fun packPrices(ids: List<String>): List<PackPrice>

    /**
     * Open the Play purchase sheet for one pack, on behalf of the given account.
     *
     * Only the immediate outcome comes back here; a completed purchase is reported
     * through [setListener].
     */
    suspend fun launchBuy(host: Any?, productId: String, obfuscatedAccountId: String?): BuyOutcome

    /**
     * Receive purchase updates reported by the store.
     */
    fun setListener(listener: (PurchaseUpdate) -> Unit)

    /**
     * The in-app purchases the signed-in account currently holds.
     */
    suspend fun purchases(): List<StorePurchase>

    fun close()
}
