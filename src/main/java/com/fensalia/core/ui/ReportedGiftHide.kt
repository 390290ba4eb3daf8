/*
 * Marks the gift hidden. An update on a missing document fails, and act reports that failure.
 */
package com.fensalia.core.ui

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal class ReportedGiftHide(
    private val ref: DocumentReference,
) : suspend () -> Unit {
    override suspend fun invoke() {
        ref.update("hidden", true).await()
    }
}
