/*
 * Returns the fixed text Rose for any id, without looking the id up.
 */
package com.fensalia.core.util

internal object ProfileShopSampleRoseLabel : (String) -> String { override fun invoke(id: String): String = "Rose" }
