/*
 * Ignores the id and returns the fixed text Rose on every call.
 */
package com.fensalia.core.util

internal object ProfileShopSampleRoseBorderRefund : (String) -> String { override fun invoke(id: String): String = "Rose" }
