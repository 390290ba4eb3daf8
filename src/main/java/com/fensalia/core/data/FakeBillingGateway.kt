package com.fensalia.core.data

import com.fensalia.core.util.Hearts
import java.security.SecureRandom

/**
 * A test double for the store behind [BillingGateway]: purchases are kept in a [KeyValueStore]
 * and nobody is charged.
 *
 *  - [launchBuy] records the purchase, delivers it through the listener and answers
 *    "launched", not "bought".
 *  - [purchases] reads the same ledger the listener was told about.
 *
 * Drive it like a slow store: [completePending] lands held purchases, [forget] removes one.
 */
class FakeBillingGateway(private val store: KeyValueStore = MemoryStore()) : BillingGateway {

    /** What the next purchase comes back as; reset to PURCHASED after each launch. */
    var nextState: StorePurchase.State = StorePurchase.State.PURCHASED

    /** The currency the store quotes (default USD). */
    var currency: String = "USD"

    /** How many times each store call was made. */
    var connectCalls = 0
        private set
    var priceCalls = 0
        private set
    var launchCalls = 0
        private set
    var purchaseCalls = 0
        private set

    /** Whether anything was asked of the store at all. */
    val anyCall: Boolean
        get() = connectCalls + priceCalls + launchCalls + purchaseCalls > 0

    private var listener: (PurchaseUpdate) -> Unit = {}

    override suspend fun connect(): Boolean {
        connectCalls++
        return true
    }

    override suspend fun packPrices(ids: List<String>): List<PackPrice> {
        priceCalls++
        return ids.mapNotNull { Hearts.pack(it) }.map { pack ->
            PackPrice(
                productId = pack.id,
                formattedPrice = if (currency == "USD") "$${pack.usDollars}.00" else "$currency ${pack.usDollars}.00",
                pack.usDollars * 1_000_000L,
                currency = currency,
                offerToken = "fake-offer",
            )
        }
    }

    override suspend fun launchBuy(
        host: Any?,
        productId: String,
        obfuscatedAccountId: String?,
    ): BuyOutcome {
        launchCalls++
        if (Hearts.pack(productId) == null) {
            return BuyOutcome.Failed("Google Play couldn't finish that. Nothing was charged.")
        }
        val purchase = StorePurchase(
            productId,
            "fake.$productId.$obfuscatedAccountId.${random24()}",
            nextState,
        )
        nextState = StorePurchase.State.PURCHASED
        save(saved() + purchase)
        // The purchase is delivered through the listener, not through the return value.
        listener.invoke(PurchaseUpdate.Purchases(listOf(purchase)))
        return BuyOutcome.Launched
    }

    override suspend fun purchases(): List<StorePurchase> {
        purchaseCalls++
        return saved()
    }

    override fun setListener(listener: (PurchaseUpdate) -> Unit) {
        this.listener = listener
    }

    /**
     * Moves every PENDING purchase to PURCHASED. The listener is not told.
     */
    fun completePending() {
        val next = saved()
            .map { if (it.state == StorePurchase.State.PENDING) it.copy(state = StorePurchase.State.PURCHASED) else it }
        save(next)
    }

    /**
     * A refund: removes the purchase with [token] from the ledger without telling the listener.
     */
    fun forget(token: String) {
        save(saved().filterNot { it.token == token })
    }

    // Unknown state names fall back to OTHER.
    private fun saved(): List<StorePurchase> =
        store.getStrings(KEY).mapNotNull { s ->
            s.split("|").takeIf { it.size == 3 }?.let {
                StorePurchase(
                    it[0],
                    it[1],
                    runCatching { StorePurchase.State.valueOf(it[2]) }.getOrDefault(StorePurchase.State.OTHER),
                )
            }
        }.sortedBy { it.token }

    private fun save(purchases: List<StorePurchase>) {
        store.putStrings(KEY, purchases.map { "${it.productId}|${it.token}|${it.state}" }.toSet())
    }

    private fun random24(): String {
        val rng = SecureRandom()
        val alphabet = "abcdefghijklmnopqrstuvwxyz0123456789"
        return List(24) { alphabet[rng.nextInt(alphabet.length)] }.joinToString("")
    }

    override fun close() {}

    private companion object {
        const val KEY = "fakePurchases"
    }
}
