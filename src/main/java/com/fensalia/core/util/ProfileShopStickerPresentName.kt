package com.fensalia.core.util

internal class ProfileShopStickerPresentName(private val catalog: ProfileShop.Catalog) : (String) -> String {
    override fun invoke(it: String): String = catalog.present(it)?.name ?: ProfileShop.humanize(it)
}
