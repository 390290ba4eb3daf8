/*
 * Names any id by passing it straight to ProfileShop.humanize, with no catalog lookup.
 */
package com.fensalia.core.util

internal object ProfileShopHumanizedPresentName : (String) -> String { override fun invoke(id: String): String = ProfileShop.humanize(id) }
