/*
 * Records one discussion reply as a Firestore transaction function. It aborts when the member
 * never joined the Lounge. Otherwise it writes the reply and bumps the topic, the member document
 * and the day tally together.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import com.fensalia.core.util.Discussions

/// Reads the current totals from the member document inside the
/// transaction, then writes the reply and the updated totals.
internal class DiscussionsReplyTransaction(
    private val meRef: DocumentReference,
    private val today: Long,
    private val ref: DocumentReference,
    private val data: Map<String, Any?>,
    private val topicRef: DocumentReference,
    private val key: String,
    private val dayRef: DocumentReference,
) : Transaction.Function<Nothing?> {
    override fun apply(t: Transaction): Nothing? {
        // This read comes before every write, as Firestore transactions require, and Firestore may
        // rerun apply on contention.
        val snap = t.get(meRef)
        // meOf gives null when lounge_me has no document, and the throw aborts the transaction, so
        // nothing is written.
        val me = LoungeRepository.meOf(snap)
            ?: throw FirebaseFirestoreException("Not joined", FirebaseFirestoreException.Code.FAILED_PRECONDITION)
        // The day and count written to dDay and dReplies both come from this one result.
        val after = Discussions.countsAfterReply(me, today)
        t.set(ref, data)
        // update fails the transaction when the topic document is missing; replies grows by one on
        // the server.
        t.update(topicRef, mapOf("lastAt" to FieldValue.serverTimestamp(), "replies" to FieldValue.increment(1)))
        t.update(
            meRef,
            mapOf(
                "lastActAt" to FieldValue.serverTimestamp(),
                "dLastAt" to FieldValue.serverTimestamp(),
                "dLastId" to key,
                "dDay" to after.day,
                "dReplies" to after.count,
            ),
        )
        // merge creates the day document on its first reply and keeps its other fields afterwards.
        t.set(
            dayRef,
            mapOf("day" to today, "replies" to FieldValue.increment(1), "lastId" to key),
            SetOptions.merge(),
        )
        // Nothing? admits only null, so the transaction yields no value.
        return null
    }
}
