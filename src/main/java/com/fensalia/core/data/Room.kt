/*
 * Models a Firestore room document; every field has a default so the class can be built with no
 * arguments and then filled from stored data.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.DocumentId
import java.util.Date

data class Room(
    @DocumentId var id: String = "",
    var members: List<String> = emptyList(),
    var active: Boolean = true,
    var lastAt: Date? = null,
    var lastFrom: String? = null,
    var lastText: String = "",
    var createdAt: Date? = null,
    var adultOk: Map<String, Boolean> = emptyMap()
) {
    /**
     * Returns the first member other than me, or "" if there is none, e.g. members ["a"] with me
     * "a" gives "".
     */
    fun other(me: String): String = members.firstOrNull { it != me } ?: ""
    /**
     * A uid missing from adultOk counts as not allowed, the same as false.
     */
    fun adultAllowedBy(uid: String) = adultOk[uid] == true
}
