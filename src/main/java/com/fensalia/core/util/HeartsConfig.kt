/*
 * Holds the feature gates, seller details and numeric caps for hearts, gifts and the shop, built
 * from an untyped key/value map. parse reads each field through a small typed helper that falls
 * back to a default or an empty value when the key is missing, has the wrong type or is out of
 * range, so a bad entry never throws. The gate methods build on each other: vipEntryShown calls
 * vipBuyOnFor, which calls sellingOnFor.
 */
package com.fensalia.core.util

data class HeartsConfig(
    val heartsShopOn: Boolean = false,
    val heartsShopTesters: List<String> = emptyList(),
    val sellerName: String = "",
    val sellerAddress: String = "",
    val heartsSpendOn: Boolean = false,
    val giftsOn: Boolean = false,
    val vipHeartsOn: Boolean = false,
    val adultGiftsOn: Boolean = false,
    val adultFreeGiftsPerDay: Int = 3,
    val maxGiftsPerDay: Int = 50,
    val maxGiftsPerPair: Int = 5,
    val maxFreeGiftsPerPair: Int = 2,
    val maxHeartsPerDay: Int = 1000,
    val maxHeartsPerPairPerDay: Int = 1000,
    val bigGiftHearts: Int = 300,
    val retiredGifts: List<String> = emptyList(),
    val shopOn: Boolean = false,
    val retiredShopItems: List<String> = emptyList(),
) {
    /**
     * Both fields must be non-blank; str turns an over-length value into "", which makes this
     * false.
     */
    val sellerSet: Boolean get() = sellerName.isNotBlank() && sellerAddress.isNotBlank()
    // The flag wins; when it is off, only allowlisted testers see selling on.
    // The seller being set is not part of this check.
    fun sellingOnFor(uid: String?) = heartsShopOn || (uid != null && heartsShopTesters.contains(uid))
    // The VIP hearts-buy needs the VIP and spend flags plus selling being on
    // for this user.
    fun vipBuyOnFor(uid: String?) = vipHeartsOn && heartsSpendOn && sellingOnFor(uid)
    // The VIP rail entry shows when it has a live purchase path or an active
    // spot.
    fun vipEntryShown(uid: String?, holdsSpot: Boolean) =
        vipBuyOnFor(uid) || holdsSpot

    companion object {
        /**
         * parse returns this for a null map, so it matches the constructor defaults.
         */
        val OFF = HeartsConfig() // all gates false, default caps

        /**
         * Inclusive ranges for each int key; int looks these up with getValue, so a key passed to
         * int but missing here would throw. For example, a bigGiftHearts of 5 is below 10 and
         * falls back to 300.
         */
        private val INTS = mapOf(
            "adultFreeGiftsPerDay" to 0..10,
            "maxGiftsPerDay" to 0..1000,
            "maxGiftsPerPair" to 0..100,
            "maxFreeGiftsPerPair" to 0..100,
            "maxHeartsPerDay" to 0..100_000,
            "maxHeartsPerPairPerDay" to 0..100_000,
            "bigGiftHearts" to 10..100_000,
        )
        private const val MAX_STRING_LIST = 20
        private const val MAX_TEXT = 120
        private const val MAX_ADDRESS = 200
        const val MAX_RETIRED_SHOP_ITEMS = 200

        /**
         * Each field is read on its own, so one bad value only resets that field.
         */
        fun parse(data: Map<String, Any?>?): HeartsConfig {
            if (data == null) return OFF
            return HeartsConfig(
                heartsShopOn = bool(data, "heartsShopOn", false),
                heartsShopTesters = strings(data, "heartsShopTesters", MAX_STRING_LIST),
                sellerName = str(data, "sellerName", MAX_TEXT),
                sellerAddress = str(data, "sellerAddress", MAX_ADDRESS),
                heartsSpendOn = bool(data, "heartsSpendOn", false),
                giftsOn = bool(data, "giftsOn", false),
                vipHeartsOn = bool(data, "vipHeartsOn", false),
                adultGiftsOn = bool(data, "adultGiftsOn", false),
                adultFreeGiftsPerDay = int(data, "adultFreeGiftsPerDay", 3),
                maxGiftsPerDay = int(data, "maxGiftsPerDay", 50),
                maxGiftsPerPair = int(data, "maxGiftsPerPair", 5),
                maxFreeGiftsPerPair = int(data, "maxFreeGiftsPerPair", 2),
                maxHeartsPerDay = int(data, "maxHeartsPerDay", 1000),
                maxHeartsPerPairPerDay = int(data, "maxHeartsPerPairPerDay", 1000),
                bigGiftHearts = int(data, "bigGiftHearts", 300),
                retiredGifts = strings(data, "retiredGifts", 1000),
                shopOn = bool(data, "shopOn", false),
                // Rejected whole when too long or holding a non-string element
                retiredShopItems = (data["retiredShopItems"] as? List<*>)
                    ?.takeIf { it.size <= MAX_RETIRED_SHOP_ITEMS && it.all { e -> e is String } }
                    ?.filterIsInstance<String>() ?: emptyList(),
            )
        }

        /**
         * A value that is not a Boolean, such as the string "true", yields the default.
         */
        private fun bool(m: Map<String, Any?>, k: String, d: Boolean) = m[k] as? Boolean ?: d

        /**
         * A string that is too long becomes empty rather than cut short. A 201-character address
         * gives "", so sellerSet is false.
         */
        private fun str(m: Map<String, Any?>, k: String, max: Int): String =
            (m[k] as? String)?.takeIf { it.length <= max } ?: ""

        private fun int(m: Map<String, Any?>, k: String, d: Int): Int {
            val v = m[k]
            // Only Long and Int are accepted, so a Double such as 3.0 gives the default. The range
            // check runs on the Long before toInt, so a large Long cannot wrap. For example, a
            // maxGiftsPerDay of 5000 falls back to 50.
            val n = when (v) {
                is Long -> v
                is Int -> v.toLong()
                else -> return d
            }
            return if (n in INTS.getValue(k)) n.toInt() else d
        }

        // All-or-nothing: any wrong-typed element rejects the whole list.
        private fun strings(m: Map<String, Any?>, k: String, max: Int): List<String> {
            // A missing key or a value that is not a list gives an empty list.
            val list = m[k] as? List<*> ?: return emptyList()
            if (list.any { it !is String }) return emptyList()
            // Unlike retiredShopItems, a list that is too long is cut down to its first max
            // entries instead of being rejected.
            return list.map { it as String }.take(max)
        }
    }
}
