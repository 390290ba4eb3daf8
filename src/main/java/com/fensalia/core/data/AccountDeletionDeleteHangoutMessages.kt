/*
 * Adapts AccountDeletion.deleteMyMessages to a suspend function of one DocumentReference;
 * deleteEverything builds one for each hangout listing the account in "memberUids".
 */
package com.fensalia.core.data

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore

/** Löscht die eigenen Nachrichten unter dem übergebenen Dokument. */
internal class AccountDeletionDeleteHangoutMessages(
    private val me: String,
    private val db: FirebaseFirestore
) : suspend (DocumentReference) -> Unit {
    /**
     * Deletes only the messages whose "from" is [me], in batches of at most 400.
     */
    override suspend fun invoke(ref: DocumentReference) {
        AccountDeletion.deleteMyMessages(me, db, ref)
    }
}
