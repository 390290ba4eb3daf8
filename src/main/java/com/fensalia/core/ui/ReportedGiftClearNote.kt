/*
 * Sets the gift's note to an empty string; ReportedGift treats a blank note as none, so the quoted
 * note disappears.
 */
package com.fensalia.core.ui

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal class ReportedGiftClearNote(
    private val ref: DocumentReference,
) : suspend () -> Unit {
    override suspend fun invoke() {
        ref.update("note", "").await()
    }
}
