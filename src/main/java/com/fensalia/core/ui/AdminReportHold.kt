package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

// Soft-hides the target by setting hidden = true. Checks existence first so a
// target its owner already deleted is reported as gone instead of writing a
// hidden flag onto a missing doc.

internal class AdminReportHold(
    private val scope: CoroutineScope,
    private val db: FirebaseFirestore,
    private val r: Report,
    private val messageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val ref = db.collection(collectionFor(r.targetType)!!).document(r.targetId)
            val msg = try {
                val snap = ref.get().await()
                if (!snap.exists()) {
                    "It's already gone (its owner deleted it). You can dismiss this report."
                } else {
                    ref.update("hidden", true).await()
                    "Hidden. It no longer shows to anyone else."
                }
            } catch (e: Throwable) {
                "Couldn't hide: ${e.message}"
            }
            messageState.value = msg
        }
    }
}
