/*
 * Adds two writes to the caller's WriteBatch: this side's entry with a name, and the mirror,
 * committed together.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.WriteBatch

internal class BlockBatchName(
    private val stamp: Map<String, Any>,
    private val kept: String,
    private val mirrorRef: DocumentReference,
    private val mineRef: DocumentReference,
) : (WriteBatch) -> Unit {
    override fun invoke(b: WriteBatch) {
        // The added pair wins over any "name" in [stamp]: with stamp name "a" and kept "b", "b" is
        // stored.
        BlockRepository.setBlock(b, mineRef, stamp + ("name" to kept))
        // The mirror gets [stamp] without the name.
        b.set(mirrorRef, stamp)
    }
}
