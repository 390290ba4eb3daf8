package com.fensalia.core.data

import com.fensalia.core.util.Hearts
import com.fensalia.core.util.HeartsConfig
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The hearts shop: pack prices, purchase redemption and the messages shown about them.
 *
 * It listens to Google Play purchase updates for as long as it lives, so a purchase is
 * redeemed even when it arrives while another screen is showing.
 */
class HeartsShop(
    private val gateway: BillingGateway?,
    private val calls: HeartsCalls,
    private val store: KeyValueStore,
    private val scope: CoroutineScope,
) {
    data class State(
        val packs: List<PackPrice> = emptyList(),
        val loading: Boolean = false,
        val message: Message? = null,
        val balance: Int? = null,
    )

    /**
     * One thing to say out loud. `termsCopy` is set on the message confirming bought hearts.
     */
    data class Message(
        val title: String,
        val text: String,
        val termsCopy: Boolean = false,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    // Redemptions run one at a time.
    private val redeemLock = Mutex()

    /**
     * Whether a purchase has ever been started on this install.
     */
    val billingUsed: Boolean get() = store.getString(BILLING_USED) == "1"

    /**
     * Local price of the 100-heart pack; null until the pack prices have loaded.
     */
    fun localPrice(): Hearts.LocalPrice? =
        _state.value.packs.firstOrNull { it.productId == "hearts_100" }
            ?.let { Hearts.LocalPrice(it.currency, it.priceMicros) }

    /**
     * Whether this build shows the shop for this account: billing is available, the calls are
     * set up, selling is on for this account and a seller is configured.
     */
    fun shopOn(cfg: HeartsConfig, uid: String?): Boolean =
        gateway != null && calls.isSetUp && cfg.sellingOnFor(uid) && cfg.sellerSet

    init {
        // The purchase listener is attached once, for the life of this shop.
        gateway?.setListener { update ->
            scope.launch(block = HeartsShopHandleUpdate(this@HeartsShop, update))
        }
    }

    /** The shop just opened. */
    suspend fun open(cfg: HeartsConfig, uid: String?) {
        if (!shopOn(cfg, uid)) {
            // Not selling: no packs are shown.
            _state.value = _state.value.copy(packs = emptyList(), loading = false)
            // A purchase already made is still reconciled.
            if (gateway != null && billingUsed && calls.isSetUp) {
                restore()
            }
            return
        }
        loadPacks()
        restore()
    }

    /**
     * Loads the pack prices. Never throws: a failed fetch leaves the shop with no packs.
     */
    private suspend fun loadPacks() {
        _state.value = _state.value.copy(loading = true)
        val fetched =
            if (!ensureConnected()) emptyList()
            else runCatching { gateway!!.packPrices(Hearts.PACK_IDS) }.getOrElse { emptyList() }
        val current = _state.value
        // Kept in card order whatever order the store answers in.
        val packs = Hearts.PACK_IDS.mapNotNull { id -> fetched.firstOrNull { it.productId == id } }
        _state.value = current.copy(packs = packs, loading = false)
    }

    /**
     * App start: loads the packs if the shop is on and none are loaded yet, then reconciles
     * purchases while selling is on for this account or billing was ever used here.
     */
    suspend fun onAppStart(cfg: HeartsConfig, uid: String?) {
        if (gateway == null || !calls.isSetUp) return
        if (shopOn(cfg, uid) && _state.value.packs.isEmpty()) loadPacks()
        if (!cfg.sellingOnFor(uid) && !billingUsed) return
        restore()
    }

    suspend fun buy(host: Any?, productId: String, uid: String?) {
        val gateway = gateway ?: return
        // Recorded before connecting, so later starts reconcile purchases even if this one
        // doesn't get further.
        store.putString(BILLING_USED, "1")
        if (!ensureConnected()) {
            say(Message("Hearts", "Google Play couldn't finish that. Nothing was charged."))
            return
        }
        when (val outcome = gateway.launchBuy(host, productId, uid?.let(Hearts::obfuscatedAccountId))) {
            is BuyOutcome.Failed -> say(Message("Hearts", outcome.message))
            // Launched: Google Play's sheet takes over, and its result comes back as a
            // purchase update.
            BuyOutcome.Launched -> Unit
        }
    }

    fun dismissMessage() {
        _state.value = _state.value.copy(message = null)
    }

    /**
     * Asks Google Play for the purchases it still holds for this account and redeems the
     * purchased ones without announcing failures.
     */
    suspend fun restore() {
        val gateway = gateway ?: return
        if (!ensureConnected()) return
        val owned = runCatching { gateway.purchases() }.getOrElse { emptyList() }
        owned
            .filter { it.state == StorePurchase.State.PURCHASED }
            .forEach { redeem(it, live = false) }
    }

    internal suspend fun handle(update: PurchaseUpdate) {
        when (update) {
            is PurchaseUpdate.Purchases ->
                for (purchase in update.list) when (purchase.state) {
                    StorePurchase.State.PURCHASED -> redeem(purchase, live = true)
                    StorePurchase.State.PENDING -> say(
                        Message(
                            "Payment pending",
                            "Your payment is pending. We'll add your hearts as soon as Google Play says it went through.",
                        ),
                    )
                    else -> Unit
                }
            PurchaseUpdate.UserCancelled -> Unit
            is PurchaseUpdate.Error -> say(
                Message(
                    "Hearts",
                    update.message.ifBlank { "Google Play couldn't finish that. Nothing was charged." },
                ),
            )
        }
    }

    /** Hands the purchase token to the server and reports the reply. */
    private suspend fun redeem(p: StorePurchase, live: Boolean) {
        // Serialized so the same purchase delivered twice is not redeemed concurrently.
        redeemLock.withLock {
            val result = try {
                calls.redeem(p.productId, p.token)
            } catch (e: HeartsNetworkException) {
                // The server may have credited it already; only say the hearts are on their way.
                if (live) say(
                    Message(
                        "Almost there",
                        "Your purchase went through with Google Play. We'll add your hearts as soon as the app can reach Starling.",
                    ),
                )
                return
            }
            when {
                // A test purchase: noted once per purchase, nothing credited.
                result.code == "test_purchase" -> onceFor(p.token, HeartsShopTestPurchaseNote(this))
                // A replay answers `already=true` and is not announced again.
                result.ok -> {
                    val added = result.int("added") ?: 0
                    val balance = result.int("balance")
                    balance?.let { _state.value = _state.value.copy(balance = it) }
                    if (!result.bool("already") && added > 0) say(
                        Message(
                            "Hearts",
                            Hearts.boughtText(added, balance ?: 0, result.int("coveredDebt") ?: 0),
                            termsCopy = true,
                        ),
                    )
                }
                result.status == 202 || result.code == "pending" -> if (live) say(
                    Message(
                        "Payment pending",
                        "Your payment is pending. We'll add your hearts as soon as Google Play says it went through.",
                    ),
                )
                // The purchase belongs to another account: noted once per purchase.
                result.code == "not_yours" || result.code == "no_account_id" ->
                    onceFor(p.token, HeartsShopNotYoursNote(this, result))
                result.definite -> if (live) say(Message("Hearts", result.sentence))
                // Unknown or no definite answer: say the purchase went through.
                else -> if (live) say(
                    Message(
                        "Almost there",
                        "Your purchase went through with Google Play. We'll add your hearts as soon as the app can reach Starling.",
                    ),
                )
            }
        }
    }

    /**
     * Runs `block` at most once per purchase token on this device.
     *
     * Hashed so the token itself never sits in the key-value store.
     */
    private fun onceFor(token: String, block: () -> Unit) {
        val key = sha(token).take(16)
        val seen = store.getStrings(SHOWN_ONCE)
        if (key in seen) return
        store.putStrings(SHOWN_ONCE, seen + key)
        block()
    }

    /**
     * Connects to the billing gateway once; any failure counts as not connected.
     */
    private suspend fun ensureConnected(): Boolean {
        if (connected) return true
        connected = runCatching { gateway?.connect() == true }.getOrDefault(false)
        return connected
    }

    private var connected = false

    internal fun say(m: Message) {
        _state.value = _state.value.copy(message = m)
    }

    /** SHA-256 of [s], joined into one string. */
    private fun sha(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
            .joinToString("", transform = HeartsShopHexByte)

    companion object {
        const val BILLING_USED = "billingUsed"
        // Hashed tokens of purchases whose one-time note was already shown.
        const val SHOWN_ONCE = "purchaseNoticeShown"
    }
}
