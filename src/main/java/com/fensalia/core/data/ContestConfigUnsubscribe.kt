/*
 * A plain function holding one ListenerRegistration, which it removes when invoked.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.ListenerRegistration

/// Drops the config listener.
internal class ContestConfigUnsubscribe(private val registration: ListenerRegistration) : () -> Unit {
    override fun invoke() {
        registration.remove()
    }
}
