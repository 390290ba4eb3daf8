package com.fensalia.core.data

import android.content.Context

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.util.Away
import com.fensalia.core.util.Contests

import kotlinx.coroutines.tasks.await

/**
 * Writes and reads the break.
 */
class TakeABreakRepository {

    private val db = FirebaseFirestore.getInstance()

    /** Freeze for the picked length. Returns the awayUntil stamp it set. */
    suspend fun start(choice: Away.Choice, colls: Set<String>, nowMs: Long = System.currentTimeMillis()): Long {
        val awayUntil = Away.until(choice, nowMs)
        startUntil(awayUntil, colls)
        return awayUntil
    }

    /**
     * Freeze until an exact stamp.
     */
    suspend fun startUntil(untilMs: Long, colls: Set<String>) = write(
        colls,
        mapOf(
            "awayUntil" to timestamp(untilMs),
            "updatedAt" to FieldValue.serverTimestamp(),
        ),
    )

    /** End the break early. */
    suspend fun comeBack(colls: Set<String>) = write(
        colls,
        mapOf("awayUntil" to FieldValue.delete(), "updatedAt" to FieldValue.serverTimestamp()),
    )

    private suspend fun write(colls: Set<String>, data: Map<String, Any>) {
        val uid = GoogleSignIn.uid()
        // Only update documents that already exist, checked one by one.
        val refs = colls.filter { it in Away.BOTH }.map { db.collection(it).document(uid) }
        val existing = refs.filter { it.get().await().exists() }
        if (existing.isEmpty()) return
        val batch = db.batch()
        existing.forEach { batch.update(it, data) }
        // Carry the break onto the user's contest entries too.
        if (existing.any { it.parent.id == "d_profiles" }) {
            val mine = ContestRepository().myEntriesForBreak(uid)
            Contests.breakEntryIds(mine, System.currentTimeMillis()).forEach { id ->
                batch.update(db.collection("c_entries").document(id), "awayUntil", data.getValue("awayUntil"))
            }
        }
        batch.commit().await()
    }

    /**
     * On Home. Returns whether to show the note that the break is over.
     */
    suspend fun onHome(
        context: Context,
        uid: String,
        coll: String,
        untilMs: Long?,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean {
        // No break, or still on it: there is nothing to clear.
        if (untilMs == null || Away.isAway(untilMs, nowMs)) return false
        // Clear the ended break; a failure here does not stop the note.
        runCatching { comeBack(setOf(coll)) }
        val note = Away.overNoteDue(untilMs, nowMs, overNoteShown(context, uid))
        if (note) rememberOverNote(context, uid, untilMs)
        return note
    }

    companion object {
        fun timestamp(ms: Long): Timestamp =
            Timestamp(ms / 1000, ((ms % 1000) * 1_000_000).toInt())

        private fun prefs(context: Context) =
            context.applicationContext.getSharedPreferences("break", Context.MODE_PRIVATE)

        fun overNoteShown(context: Context, uid: String): Long? =
            prefs(context).getLong(Away.overKey(uid), Long.MIN_VALUE).takeIf { it != Long.MIN_VALUE }

        fun rememberOverNote(context: Context, uid: String, untilMs: Long) =
            prefs(context).edit().putLong(Away.overKey(uid), untilMs).apply()

        /** Forget the "shown" note. */
        fun forgetOnThisPhone(context: Context, uid: String) =
            prefs(context).edit().remove(Away.overKey(uid)).apply()
    }
}
