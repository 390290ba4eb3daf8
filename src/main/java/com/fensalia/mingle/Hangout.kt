package com.fensalia.mingle

import com.google.firebase.firestore.DocumentId
import java.util.Date

/** A hangout hosted by one user that others can join. */
data class Hangout(
    @DocumentId var id: String = "",
    var hostUid: String = "",
    var hostName: String = "",
    var title: String = "",
    var description: String = "",
    var interests: List<String> = emptyList(),
    var placeName: String = "",
    var latE2: Int = 0,
    var lngE2: Int = 0,
    var cell: String = "",
    var startsAt: Date? = null,
    var maxPeople: Int = 6,
    var memberUids: List<String> = emptyList(),
    var memberCount: Int = 1,
    var status: String = "OPEN",
    var hidden: Boolean = false,
    var lastAt: Date? = null,
    var lastFrom: String? = null,
    var lastText: String = "",
    var createdAt: Date? = null,
) {
    fun isFull() = memberCount >= maxPeople

    /** Over once its start time is more than 3 hours in the past; a missing start time counts as over. */
    fun isOver() = (startsAt?.time ?: 0L) < System.currentTimeMillis() - 3 * 3_600_000L
}
