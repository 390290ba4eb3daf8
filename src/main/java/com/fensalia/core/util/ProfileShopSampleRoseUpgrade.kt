/*
 * Always returns the fixed text Rose, whatever id is passed in.
 */
package com.fensalia.core.util

internal object ProfileShopSampleRoseUpgrade : (String) -> String { override fun invoke(id: String): String = "Rose" }
