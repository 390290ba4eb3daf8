package com.fensalia.core.util

import org.json.JSONObject

/**
 * The gift list, parsed from JSON: categories, gifts and an optional version.
 */
class GiftCatalog(val version: String, val categories: List<Category>, val gifts: List<Gift>) {

    data class Category(val id: String, val name: String)
    data class Gift(
        val id: String,
        val name: String,
        val hearts: Int,
        val category: String,
        /** Retired gifts are left out of the tabs. */
        val retired: Boolean = false
    ) {
        /** Path of the gift picture (WebP). */
        val asset get() = "gifts/$id.webp"
    }

    private val byId = gifts.associateBy { it.id }

    /** Never fails on an unknown gift id: a placeholder gift is returned instead. */
    fun find(id: String): Gift = byId[id] ?: unknown(id)
    fun knows(id: String) = id in byId
    fun nameOf(id: String) = find(id).name

    /** For the tabs: every non-retired gift in a category (ids in [retiredNow]
     *  are skipped too), cheapest first and alphabetical among ties. Empty
     *  categories are dropped, so there is no empty tab. */
    fun tabs(retiredNow: Collection<String> = emptyList()): List<Pair<Category, List<Gift>>> =
        categories.mapNotNull { cat ->
            val inTab = gifts.filter {
                it.category == cat.id && !it.retired && it.id !in retiredNow
            }.sortedWith(compareBy({ it.hearts }, { it.name.lowercase() }))
            if (inTab.isEmpty()) null else cat to inTab
        }

    /** True when the gift's category is one of [NAUGHTY_CATEGORIES]. */
    fun isNaughty(id: String) = find(id).category in NAUGHTY_CATEGORIES

    /** The memory wall as rows, busiest first, ties alphabetical. Gifts with a
     *  count of zero or less are left out. */
    fun wall(counts: Map<String, Int>): List<Pair<Gift, Int>> =
        counts.filterValues { it > 0 }
            .map { (id, n) -> find(id) to n }
            .sortedWith(compareByDescending<Pair<Gift, Int>> { it.second }.thenBy { it.first.name.lowercase() })

    companion object {
        /** Category ids treated as naughty. */
        val NAUGHTY_CATEGORIES = setOf("naughty", "dressup")

        /** Gifts that are pictures of money. */
        val MONEY_PICTURES = setOf("cash", "gold_bars", "treasure_chest")

        /** Placeholder for a gift id this app does not know: no hearts, no
         *  category, marked retired. */
        fun unknown(id: String) = Gift(id, "A new gift (update the app to see it)", 0, "", true)

        fun parse(text: String): GiftCatalog {
            val o = JSONObject(text)
            val cats = o.getJSONArray("categories").let { a ->
                (0 until a.length()).map {
                    val c = a.getJSONObject(it)
                    GiftCatalog.Category(c.getString("id"), c.getString("name"))
                }
            }
            val gifts = o.getJSONArray("gifts").let { a ->
                (0 until a.length()).map {
                    val g = a.getJSONObject(it)
                    GiftCatalog.Gift(
                        g.getString("id"), g.getString("name"), g.getInt("hearts"),
                        g.getString("category"), g.optBoolean("retired", false)
                    )
                }
            }
            return GiftCatalog(o.optString("version"), cats, gifts)
        }
    }
}
