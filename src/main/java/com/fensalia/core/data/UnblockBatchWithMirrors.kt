/*
 * For each id in others, adds two deletes to a Firestore batch, the document under
 * repository.mine() and repository.mirror(id), so both are removed in one commit.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.WriteBatch

internal class UnblockBatchWithMirrors(
    private val others: List<String>,
    private val repository: BlockRepository,
) : (WriteBatch) -> Unit {
    override fun invoke(b: WriteBatch) {
        others.forEach { id ->
            b.delete(repository.mine().document(id)).delete(repository.mirror(id))
        }
    }
}
