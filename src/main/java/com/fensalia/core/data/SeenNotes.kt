package com.fensalia.core.data

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import kotlinx.coroutines.tasks.await

object SeenNotes {

    /**
     * Delete seen markers whose `day` is before [today], in batches of 400.
     */
    suspend fun deleteBefore(
        today: Long,
        me: String,
        db: FirebaseFirestore = FirebaseFirestore.getInstance()
    ) {
        val stale = db.collection("d_views").document(me).collection("seen")
            .whereLessThan("day", today).get().await().documents
        stale.chunked(400).forEach { part ->
            val batch = db.batch()
            part.forEach { batch.delete(it.reference) }
            try {
                batch.commit().await()
            } catch (e: FirebaseFirestoreException) {
                if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) throw e
                // batch denied: delete each doc on its own, ignoring failures
                part.forEach { runCatching { it.reference.delete().await() } }
            }
        }
    }
}
