/*
 * Ignores the id and yields the fixed text Rose each time it is called.
 */
package com.fensalia.core.util

internal object ProfileShopSampleRoseShopRow : (String) -> String { override fun invoke(id: String): String = "Rose" }
