/*
 * Names an id by the catalog's present name; if either is null, ProfileShop.humanize names it.
 */
package com.fensalia.core.util

internal class ProfileShopStickerPresentName(private val catalog: ProfileShop.Catalog) : (String) -> String {
    override fun invoke(id: String): String = catalog.present(id)?.name ?: ProfileShop.humanize(id)
}
