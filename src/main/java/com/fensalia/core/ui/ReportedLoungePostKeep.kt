package com.fensalia.core.ui

import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.util.AdminReports
import kotlinx.coroutines.tasks.await

internal class ReportedLoungePostKeep(
    private val db: FirebaseFirestore,
    private val docPath: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Reads the current flag counters and writes back the fields AdminReports derives from them
        val snap = db.document(docPath).get().await()
        val doc = db.document(docPath)
        val fl = snap.getLong("flags") ?: 0L
        val sfl = snap.getLong("sflags") ?: 0L
        doc.update(AdminReports.keepFields(fl, sfl)).await()
    }
}
