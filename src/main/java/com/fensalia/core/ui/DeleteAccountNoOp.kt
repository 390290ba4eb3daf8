/*
 * Accepts a Long and does nothing with it.
 */
package com.fensalia.core.ui

internal object DeleteAccountNoOp : (Long) -> Unit {
    override fun invoke(value: Long) {}
}
