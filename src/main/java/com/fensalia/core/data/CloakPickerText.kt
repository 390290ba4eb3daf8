/*
 * Holds fixed text for a picker that cloaks the user from people already seen, with small builders
 * that vary wording by pick count or app.
 */
package com.fensalia.core.data

object CloakPickerText {
    const val TITLE = "Cloak me from people I've seen"
    const val SEARCH = "Search people you've seen"
    const val SEARCH_NOTE = "This only looks through people you've already seen here, never everyone."
    const val CLOAKED = "Cloaked"

    const val AT_MOST = "You can pick up to 100 at a time."

    // The confirm button, with the count once anything is ticked.
    fun button(n: Int): String = if (n > 0) "Cloak me from them ($n)" else "Cloak me from them"

    // A single pick uses the hidden list's confirm title.
    fun confirmTitle(names: List<String>): String = when (names.size) {
        // With zero names the else branch applies, giving "Cloak yourself from 0 people?".
        1 -> HideList.confirmTitle(names.single())
        else -> "Cloak yourself from ${names.size} people?"
    }

    /**
     * Only the exact value "mingle" picks the first message; any other app string gets the second.
     */
    fun empty(app: String): String =
        if (app == "mingle") "No one here yet. People you see in People, hangouts, your chats, the Lounge and Discussions show up here."
        else "No one here yet. People you see in Discover, Swipe, your likes, matches and chats, the Lounge and Discussions show up here."
}
