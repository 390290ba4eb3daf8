package com.fensalia.mingle

import com.google.firebase.firestore.DocumentId
import com.fensalia.core.util.Age
import com.fensalia.core.util.GenderWords
import java.util.Date

/**
 * A user's profile in Mingle.
 */

data class MingleProfile(
    @DocumentId
    var id: String = "",
    var uid: String = "",
    var name: String = "",
    /** Year + month of birth — not a full DOB. */
    var birthYear: Int = 0,
    var birthMonth: Int = 0,
    var about: String = "",
    var interests: List<String> = emptyList(),
    /** "CHAT" and/or "HANGOUT". */
    var openTo: List<String> = listOf("CHAT", "HANGOUT"),
    var photo: String = "",
    /** Coarse position, degrees times 100. */
    var latE2: Int = 0,
    var lngE2: Int = 0,
    var cell: String = "",
    var visible: Boolean = true,
    var hidden: Boolean = false,
    var awayUntil: Date? = null,
    /** Only shown when it is one of GenderWords.FRIENDS. */
    var genderShown: String? = null,
    var updatedAt: Date = Date(0),
) {
    val age: Int get() = Age.years(birthYear, birthMonth)
    val awayMs: Long? get() = awayUntil?.time
    /** The profile line built from the approved list — never free text. */
    val genderLine: String?
        get() {
            val word = genderShown?.takeIf { it in GenderWords.FRIENDS }
            return GenderWords.profileLine(word)
        }
}
