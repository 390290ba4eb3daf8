/*
 * Returns the fixed text Rose on every call, whatever id it is given.
 */
package com.fensalia.core.util

internal object ProfileShopSampleRoseRefundRow : (String) -> String { override fun invoke(id: String): String = "Rose" }
