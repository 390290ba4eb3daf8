/*
 * Ignores the id it receives and always answers with the fixed text Rose.
 */
package com.fensalia.core.util

internal object ProfileShopSampleRoseRefundNotice : (String) -> String { override fun invoke(id: String): String = "Rose" }
