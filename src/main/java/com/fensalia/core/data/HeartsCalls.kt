package com.fensalia.core.data

import com.fensalia.core.util.Hearts
import com.fensalia.core.util.ProfileShop

/**
 * Spending and hiding calls to the hearts backend.
 *
 * Every spend follows the same shape. Make sure the backend is set up. Make one key,
 * save it and the intent before sending anything. Send it, and while the backend answers
 * "busy", send the same key again.
 *
 * When the outcome stays unknown, the same key and the same intent are kept, and a later
 * [replay] asks the backend with a lookup whether that key already went through.
 */
class HeartsCalls(
    private val api: HeartsApi,
    private val store: KeyValueStore,
    private val now: () -> Long = System::currentTimeMillis,
) {
    /** Is there a backend to talk to at all. */
    val isSetUp: Boolean get() = api.isSetUp

    /** Turn a purchase token into hearts. */
    suspend fun redeem(productId: String, purchaseToken: String): ApiReply =
        api.post(REDEEM, mapOf(
            "productId" to productId,
            "purchaseToken" to purchaseToken,
        ))

    /** `expectHearts` is the price the caller expects to pay. */
    suspend fun sendGift(to: String, giftId: String, note: String, expectHearts: Int, doneText: String): SpendResult =
        spend(
            route = SEND,
            body = mapOf(
                "to" to to,
                "giftId" to giftId,
                "note" to Hearts.cleanNote(note),
                "expectHearts" to expectHearts,
            ),
            doneText = doneText,
        )

    suspend fun sendFreeGift(to: String, giftId: String, note: String, doneText: String): SpendResult =
        spend(
            route = SEND_FREE,
            body = mapOf("to" to to, "giftId" to giftId, "note" to Hearts.cleanNote(note)),
            doneText = doneText,
        )

    suspend fun buyVip(rank: Int, doneText: String): SpendResult =
        spend(
            route = VIP_BUY,
            body = mapOf("rank" to rank, "expectHearts" to Hearts.vipHearts(rank)),
            doneText = doneText,
        )

    suspend fun cancelVip(doneText: String): SpendResult =
        spend(route = VIP_CANCEL, body = emptyMap(), doneText = doneText)

    /** `expectFrom` is sent as an empty string when there is none. */
    suspend fun buyShopItem(item: String, expectHearts: Int, expectFrom: String?, doneText: String): SpendResult =
        spend(
            route = SHOP_BUY,
            body = mapOf(
                "item" to item,
                "expectHearts" to expectHearts,
                "expectFrom" to (expectFrom ?: ""),
            ),
            doneText = doneText,
        )

    suspend fun wearLook(look: ProfileShop.Look): ApiReply = when {
        !api.isSetUp -> ApiReply(503, mapOf("ok" to false, "code" to "not_set_up"))
        else -> api.post(SHOP_WEAR, look.toBody())
    }

    /** Let a received gift stop showing. */
    suspend fun hideGift(giftDocId: String): ApiReply =
        api.post(HIDE, mapOf("giftDocId" to giftDocId))

    /** Hide gifts from one sender. */
    suspend fun hideFrom(uid: String): ApiReply =
        api.post(HIDE_FROM, mapOf("uid" to uid))

    suspend fun forget(): ApiReply =
        api.post(FORGET, emptyMap())

    /**
     * Try the hide now. Without a definite reply the uid is kept for a later retry;
     * with one it is taken off the waiting set.
     */
    suspend fun hideFromOrLater(uid: String) {
        if (!api.isSetUp) return
        val reply = runCatching { hideFrom(uid) }.getOrNull()
        val definite = reply != null && reply.definite
        val later = store.getStrings(HIDE_LATER)
        store.putStrings(HIDE_LATER, if (definite) later - uid else later + uid)
    }

    /** Retries every hide that is still waiting. */
    suspend fun retryHides() {
        if (!api.isSetUp) return
        for (uid in store.getStrings(HIDE_LATER)) hideFromOrLater(uid)
    }

    fun hidesWaiting(): Set<String> = store.getStrings(HIDE_LATER)

    fun pending(): PendingSpend? = PendingSpend.fromJson(store.getString(PENDING))

    /** Looks up the stored spend by its key; it restores nothing by itself. */
    suspend fun replay(): ReplayResult {
        val p = pending() ?: return ReplayResult.NothingStored
        // Without a backend the stored spend is dropped.
        if (!api.isSetUp) {
            store.putString(PENDING, null)
            return ReplayResult.DidNotHappen
        }
        val reply = runCatching { api.post(p.route, p.body + ("key" to p.key) + ("lookup" to true)) }.getOrNull()
        if (PendingSpend.keep(reply)) return ReplayResult.StillUnknown
        store.putString(PENDING, null)
        reply!!
        return if (reply.ok) ReplayResult.WentThrough(p.doneText, reply) else ReplayResult.DidNotHappen
    }

    private suspend fun spend(route: String, body: Map<String, Any?>, doneText: String): SpendResult {
        if (!api.isSetUp) return SpendResult.Refused(Hearts.sentence("not_set_up"), null)

        // Settle any earlier spend before starting a new one.
        when (val lookup = replay()) {
            is ReplayResult.WentThrough -> return SpendResult.EarlierWentThrough(lookup.text)
            ReplayResult.StillUnknown -> return SpendResult.Unsure()
            else -> Unit  // it did not happen (or never was stored): carry on
        }

        // Save the key and the intent before sending anything.
        val pending = PendingSpend(Hearts.newKey(), route, body, now(), doneText)
        store.putString(PENDING, pending.toJson())

        // Send, and while the backend answers "busy", send the same key again. Three tries.
        var reply: ApiReply? = null
        for (attempt in 1..3) {
            reply = runCatching { api.post(route, body + ("key" to pending.key)) }.getOrNull()
            if (reply?.code != "busy") break
        }

        // Keep the intent while the outcome is unknown.
        if (PendingSpend.keep(reply)) return SpendResult.Unsure()
        store.putString(PENDING, null)

        reply!!; return if (reply.ok) {
            SpendResult.Done(reply)
        } else {
            // Switched-off free gifts get a short sentence instead of the backend's one.
            val text = if (route == SEND_FREE && reply.code == "off") {
                "Gifts are paused right now."
            } else {
                reply.sentence
            }
            SpendResult.Refused(text, reply)
        }
    }

    companion object {
        const val PENDING = "pendingSpend"
        const val HIDE_LATER = "hideFromLater"

        const val REDEEM = "/v1/hearts/redeem"
        const val SEND = "/v1/gifts/send"
        const val SEND_FREE = "/v1/gifts/send-free"
        const val VIP_BUY = "/v1/vip/buy"
        const val VIP_CANCEL = "/v1/vip/cancel"
        const val SHOP_BUY = "/v1/shop/buy"
        const val SHOP_WEAR = "/v1/shop/wear"
        const val HIDE = "/v1/gifts/hide"
        const val HIDE_FROM = "/v1/gifts/hide-from"
        const val FORGET = "/v1/hearts/forget"
    }
}
