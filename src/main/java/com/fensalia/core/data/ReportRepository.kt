package com.fensalia.core.data

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.fensalia.core.auth.GoogleSignIn
import kotlinx.coroutines.tasks.await

/**
 * Files reports. The daily cap is tracked on the account doc
 * (repCount / repWindowStart) and updated together with the report.
 */
class ReportRepository {
    private val db = FirebaseFirestore.getInstance()

    suspend fun report(targetType: String, targetId: String, reason: String) {
        val uid = GoogleSignIn.uid()
        val me = db.collection("accounts").document(uid)
        val ref = db.collection("reports").document()
        val payload = mapOf(
            "reporterUid" to uid,
            "targetType" to targetType,
            "targetId" to targetId.take(200),
            "reason" to reason.take(500),
            "createdAt" to FieldValue.serverTimestamp()
        )
        // each counter update that is denied falls through to the next plan;
        // if all of them are denied, the report is written on its own
        val snap = me.get().await()
        val count = snap.getLong("repCount")?.toInt() ?: 0
        val windowStart = snap.getTimestamp("repWindowStart")?.toDate()?.time
        val next = ReportCounter.next(
            count, windowStart, System.currentTimeMillis()
        ) ?: throw IllegalStateException(
            "You've sent as many reports as you can today. If someone is in danger, call 911."
        )
        var denied: FirebaseFirestoreException? = null
        for (plan in listOfNotNull(next, ReportCounter.other(count, next))) {
            val gated = if (plan.newWindow) mapOf(
                "repCount" to 1,
                "repWindowStart" to FieldValue.serverTimestamp(),
                "lastRepId" to ref.id
            ) else mapOf(
                "repCount" to plan.repCount,
                "lastRepId" to ref.id
            )
            try {
                db.batch().set(ref, payload).update(me, gated).commit().await()
                return
            } catch (e: FirebaseFirestoreException) {
                if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) throw e
                denied = e
            }
        }
        // every counter update was denied: write the report alone and, if that
        // fails too, surface the earlier denial
        try {
            ref.set(payload).await()
        } catch (e: FirebaseFirestoreException) {
            throw denied ?: e
        }
    }
}
