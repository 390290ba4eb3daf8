package com.fensalia.core.util

import java.text.NumberFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The profile shop: borders, name colors, pets and presents bought with hearts, what a profile
 * wears, and the shop's texts. Item ids are "<kind>_<id>": "border_queen", "name_rose",
 * "pet_fox", "present_rose".
 */
object ProfileShop {

    /** What a profile wears: a border, a name color ([NameColors] id) and the pets and presents shown on it. */
    data class Look(
        val border: String? = null,
        val name: String? = null,
        val stickers: List<String> = emptyList(),
    ) {
        /** The sticker shown first, e.g. on a large avatar. */
        val first: String? get() = stickers.firstOrNull()

        /** The body of the wear call; an empty slot is sent as an empty string. */
        fun toBody(): Map<String, Any?> = mapOf(
            "border" to (border ?: ""),
            "name" to (name ?: ""),
            "stickers" to stickers,
        )

        companion object {
            /** Wearing nothing. */
            val NONE = Look()
        }
    }

    /** A run from [from] to [to] along one edge of a look's picture. */
    data class Span(val from: Int, val to: Int)

    /** One border on sale; [id] is its tier ("queen"), its item is "border_<id>". */
    data class Border(val id: String, val name: String, val hearts: Int)

    /** One present on sale: a gift picture shown on the profile. */
    data class Present(val id: String, val name: String, val hearts: Int)

    /** The shop's list, parsed from JSON: borders (lowest tier first) and presents. */
    class Catalog(val borders: List<Border>, val presents: List<Present>) {
        private val presentsById = presents.associateBy { it.id }

        /** The present with this id, or null when the catalog doesn't have it. */
        fun present(id: String): Present? = presentsById[id]

        companion object {
            fun parse(text: String): Catalog {
                val o = JSONObject(text)
                val borders = rows(o.optJSONArray("borders"))
                    .map { Border(it.getString("id"), it.getString("name"), it.getInt("hearts")) }
                    .sortedWith(ProfileShopBordersByRank())
                val presents = rows(o.optJSONArray("presents"))
                    .map { Present(it.getString("id"), it.getString("name"), it.getInt("hearts")) }
                return Catalog(borders, presents)
            }

            private fun rows(a: JSONArray?): List<JSONObject> =
                if (a == null) emptyList() else (0 until a.length()).map { a.getJSONObject(it) }
        }
    }

    /** Border tiers, lowest first: a border bought over a lower one is an upgrade from it. */
    val BORDER_RANKS = listOf("princess", "queen")

    /** A border's place in [BORDER_RANKS]; unknown borders come after the known ones. */
    fun rankOf(id: String): Int = BORDER_RANKS.indexOf(id).let { if (it < 0) BORDER_RANKS.size else it }

    /** "pet_fox" → "Pet fox": underscores and dashes become spaces, the first letter a capital. */
    fun humanize(id: String): String =
        id.split('_', '-').filter { it.isNotBlank() }.joinToString(" ").replaceFirstChar { it.titlecase(Locale.US) }

    /** "Queen border", "Rose name color", "Fox pet", "Rose present"; a present is named by [presentName]. */
    fun itemLabel(item: String, presentName: (String) -> String = ProfileShopHumanizedPresentName): String {
        val kind = item.substringBefore('_', "")
        val id = item.substringAfter('_', "")
        if (id.isEmpty()) return humanize(item)
        return when (kind) {
            "border" -> "${humanize(id)} border"
            "name" -> "${NameColors.byId(id)?.name ?: humanize(id)} name color"
            "pet" -> "${humanize(id)} pet"
            "present" -> "${presentName(id)} present"
            else -> humanize(item)
        }
    }

    private fun label(item: String?, presentName: (String) -> String): String =
        item?.takeIf { it.isNotBlank() }?.let { itemLabel(it, presentName) } ?: "shop item"

    /** The wallet history words for a shop row; null for rows that aren't the shop's. */
    fun historyWhat(type: String, item: String?, from: String?, presentName: (String) -> String): String? = when (type) {
        "shop" -> label(item, presentName) +
            (from?.takeIf { it.isNotBlank() }?.let { " (upgrade from ${itemLabel("border_$it")})" } ?: "")
        "shop_refund" -> "${label(item, presentName)} removed, hearts back"
        else -> null
    }

    /** The notice for a shop item removed because the order that paid for it was refunded. */
    fun refundNotice(item: String?, delta: Int, paid: Int?, presentName: (String) -> String): String {
        val back = if (paid != null && paid > delta) {
            "${NumberFormat.getIntegerInstance(Locale.US).format(delta)} of the ${Hearts.count(paid)} you paid " +
                "came back, up to what you owed."
        } else {
            "${Hearts.count(delta)} came back."
        }
        return "Your ${label(item, presentName)} was removed because the order that paid for it was refunded. $back"
    }

    /** "3 things from the shop". */
    fun thingsText(n: Int): String =
        NumberFormat.getIntegerInstance(Locale.US).format(n) + if (n == 1) " thing from the shop" else " things from the shop"

    /** Every fixed text the shop can show, with sample values filled in. */
    fun allFixedTexts(): List<String> = listOf(
        thingsText(1),
        thingsText(3),
        itemLabel("border_queen"),
        itemLabel("name_rose_gold"),
        itemLabel("pet_fox"),
        itemLabel("present_rose", ProfileShopSampleRoseLabel),
        historyWhat("shop", "border_queen", "princess", ProfileShopSampleRoseUpgrade)!!,
        historyWhat("shop_refund", "present_rose", null, ProfileShopSampleRoseRefundRow)!!,
        historyWhat("shop", null, null, ProfileShopSampleRoseShopRow)!!,
        refundNotice("present_rose", 100, 100, ProfileShopSampleRoseRefundNotice),
        refundNotice("border_queen", 400, 1000, ProfileShopSampleRoseBorderRefund),
    )
}
