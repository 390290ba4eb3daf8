/*
 * Puts the same [stamp] on this side's block entry and on the mirror, in one WriteBatch that the
 * caller commits.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.WriteBatch

internal class BlockBatchStamp(
    private val stamp: Map<String, Any>,
    private val mirrorRef: DocumentReference,
    private val mineRef: DocumentReference,
) : (WriteBatch) -> Unit {
    override fun invoke(b: WriteBatch) {
        BlockRepository.setBlock(b, mineRef, stamp)
        b.set(mirrorRef, stamp)
    }
}
