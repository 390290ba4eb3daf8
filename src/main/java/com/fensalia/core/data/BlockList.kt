package com.fensalia.core.data

import com.fensalia.core.util.TimeText
import java.util.Date

/**
 * The blocked list's logic, with no I/O.
 *
 * Every row is treated as untrusted: names are clamped before use, and ordering never
 * trusts a missing stamp.
 */
object BlockList {

    /** The longest name kept from a blocked row. */
    const val NAME_MAX = 40

    /** What is shown for a person with no usable name. */
    const val UNKNOWN = "Someone"

    /** The only app names a row may carry; anything else is taken as not saying. */
    const val APP_MINGLE = "mingle"
    const val APP_PLAY = "play"
    const val APP_ADULT = "adult"

    val APPS = setOf(APP_MINGLE, APP_PLAY, APP_ADULT)

    fun appOrNull(raw: String?): String? = raw?.takeIf { it in APPS }

    /** A row stamped for another app keeps its block but loses its name. */
    fun inApp(p: Person, app: String): Person = if (p.app == app) p else p.copy(name = null)

    /**
     * The name as it may be used - trimmed, bounded, and gone when nothing is left.
     *
     * The cut backs off by one char when it would split a surrogate pair, so an emoji at
     * the cut doesn't leave half a character behind.
     */
    fun keptName(raw: String?): String? {
        val n = raw?.trim().orEmpty()
        if (n.length <= NAME_MAX) return n.ifEmpty { null }
        val cut = if (Character.isHighSurrogate(n[NAME_MAX - 1])) NAME_MAX - 1 else NAME_MAX
        return n.substring(0, cut).trim().ifEmpty { null }
    }

    /**
     * Newest first, ties broken by uid.
     *
     * A row without a stamp sorts above every stamped row.
     */
    fun newestFirst(people: List<Person>): List<Person> =
        people.sortedWith(
            compareByDescending<Person> { it.at?.time ?: Long.MAX_VALUE }.thenBy { it.uid },
        )

    /** The question asked before unblocking - named only when there is a name, and never
     *  as an uid. */
    fun confirmTitle(p: Person): String =
        "Unblock ${p.name ?: "this person"}?"

    /** One row of the blocked list. */
    data class Person(
        val uid: String,
        val name: String?,
        val at: Date?,
        val app: String? = null,
    ) {
        /** What the screen puts on the row - the name, or [UNKNOWN] when there isn't one. */
        val shownName: String get() = name ?: UNKNOWN
    }

    /** The line under the name; blank for a row without a stamp. */
    fun blockedWhen(at: Date?, now: Long = System.currentTimeMillis()): String =
        if (at == null) "" else "Blocked ${TimeText.ago(at, now).let { if (it == "now") "just now" else "$it ago" }}"

    /** What the unblock confirmation says will happen. */
    const val CONFIRM_TEXT =
        "They'll be able to see you again, unless they've blocked you too. " +
            "Chats, matches and requests that ended when you blocked them stay ended."

    /** Said when an unblock didn't go through. */
    const val UNBLOCK_ERROR = "Couldn't unblock. Check your connection and try again."
}
