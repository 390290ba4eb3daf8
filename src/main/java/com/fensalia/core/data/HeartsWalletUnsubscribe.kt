/*
 * Exposes the wallet's ListenerRegistration as a function that removes it when invoked.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.ListenerRegistration

internal class HeartsWalletUnsubscribe(private val reg: ListenerRegistration) : () -> Unit {
    override fun invoke() = reg.remove()
}
