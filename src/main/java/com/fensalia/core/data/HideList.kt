package com.fensalia.core.data

import com.fensalia.core.util.TimeText
import java.util.Date

/**
 * Cloak mode list helpers: the shared wording plus pure functions over
 * plain data.
 */
object HideList {
    // Shown for a row with no name.
    const val UNKNOWN = "Someone"

    // Extra confirm line when the confirm is opened from a chat
    // (`inChat = true`).
    const val IN_CHAT =
        "In this chat they'll see \"Someone\" instead of your name and photo, so they may notice."

    // Where a cloaked person can't see you, per app. Anything other than
    // mingle gets the play wording.
    private fun whereNot(app: String) =
        when (app) {
            APP_MINGLE -> "People, hangouts you start or the Lounge"
            else -> "Discover, Swipe, Featured, VIP spots or the Lounge"
        }

    // The app slugs a cloaked row can carry.
    const val APP_PLAY = "play"
    const val APP_MINGLE = "mingle"

    // The allowed `app` slugs.
    val APPS = setOf(APP_PLAY, APP_MINGLE)

    // `raw` only when it is a known slug, else null.
    fun appOrNull(raw: String?): String? = if (raw != null && raw in APPS) raw else null

    // Same name cleanup as the block list.
    fun keptName(raw: String?): String? = BlockList.keptName(raw)

    // One cloaked row. `app` is null for a row that carries no app.
    data class Person(val uid: String, val name: String?, val at: Date?, val app: String? = null) {
        val shownName: String get() = name ?: UNKNOWN
    }

    // Keeps the name only when the row belongs to `app`; otherwise the name
    // is withheld.
    fun inApp(p: Person, app: String): Person =
        if (p.app == app) p else p.copy(name = null)

    fun newestFirst(people: List<Person>): List<Person> =
        // Descending by epoch; a missing `at` counts as MAX so undated rows
        // sort first; ties broken by uid ascending.
        people.sortedWith(
            compareByDescending<Person> { it.at?.time ?: Long.MAX_VALUE }
                .thenBy { it.uid },
        )

    // Relative stamp worded "Cloaked … ago"; empty when `at` is missing.
    fun hiddenWhen(at: Date?, now: Long = System.currentTimeMillis()): String =
        whenText("Cloaked", at, now)

    // The same stamp worded "Added … ago", for by-email rows.
    fun addedWhen(at: Date?, now: Long = System.currentTimeMillis()): String =
        whenText("Added", at, now)

    private fun whenText(word: String, at: Date?, now: Long): String {
        if (at == null) return ""
        val ago = TimeText.ago(at, now)
        // TimeText's "now" reads as "just now".
        return if (ago == "now") "$word just now" else "$word $ago ago"
    }

    // Trimmed name, or the fallback when it is missing or blank.
    private fun nameOr(name: String?, fallback: String): String =
        name?.trim()?.takeIf { it.isNotEmpty() } ?: fallback

    fun buttonText(name: String?): String = "Cloak me from ${nameOr(name, "this person")}"

    // Line shown once you're cloaked from them.
    fun hidLine(name: String?): String = "You're cloaked from ${nameOr(name, "this person")}."

    // Confirm dialog title.
    fun confirmTitle(name: String?): String = "Cloak yourself from ${nameOr(name, "this person")}?"

    // Confirm dialog body: where they can't see you, the not-a-block notice
    // and, from a chat, the IN_CHAT line, joined by blank lines.
    fun confirmText(app: String, inChat: Boolean): String {
        val identity =
            "They won't see you in ${whereNot(app)}, and can't open your profile. " +
                "We don't tell them. You won't see them there either. This works " +
                "in both apps, MingleMoon and Friends."
        val notBlock =
            "It's not a block: chats stay open. To stop them messaging you, " +
                "use Block."
        return listOfNotNull(identity, notBlock, if (inChat) IN_CHAT else null)
            .joinToString("\n\n")
    }

    // Uncloak confirm title.
    fun unhideTitle(name: String?): String =
        "Uncloak yourself from ${nameOr(name, "this person")}?"

    // Subtitle for the Cloak mode screen.
    fun screenText(app: String): String =
        "Hide your profile from people you pick, like an ex or a coworker. " +
            "They won't see you in ${whereNot(app)}, and can't open " +
            "your profile. We never tell them. It works in both apps, " +
            "MingleMoon and Friends."

    // Manual add paths.
    const val BY_EMAIL_BUTTON = "Cloak me by email"

    const val ME_LINE =
        "Hide your profile from people you pick. We never tell them."

    const val EMAIL_EARLIER =
        "An email you added earlier"

    // "By email", plus " · <Added … ago>" when the row has a date.
    fun byEmailLine(at: Date?, now: Long = System.currentTimeMillis()): String =
        listOf("By email", addedWhen(at, now))
            .filter { it.isNotEmpty() }
            .joinToString(" · ")

    const val BY_NAME_BUTTON =
        "Cloak me by first name"

    const val FROM_SEEN_BUTTON = "Cloak me from people I've seen"

    // Uncloak-email confirm.
    const val REMOVE = "Uncloak"

    fun removeTitle(address: String?): String =
        if (address?.isNotBlank() == true) "Uncloak $address?" else "Uncloak this email?"

    const val REMOVE_TEXT =
        "If they use the app, they may be able to see you again."

    // Row and sheet chrome.
    const val CLOAK_MODE = "Cloak mode"
    const val MY_CLOAKS = "My cloaks"
    const val MENU_ITEM = "Cloak me from them"
    const val HIDING = "Cloaking…"
    const val FAILED = "Couldn't cloak you. Check your connection and try again."
    const val REMOVED = "Uncloaked."
    const val UNHIDE_FAILED = "Couldn't uncloak. Check your connection and try again."
    const val CANCEL = "Cancel"
    const val CONFIRM_BUTTON = "Cloak me"

    // Uncloak confirm.
    const val UNHIDE = "Uncloak"
    const val UNHIDING = "Uncloaking…"
    const val UNHIDDEN = "Uncloaked."
    const val UNHIDE_TEXT =
        "They'll be able to see you again and open your profile, unless one of you blocked the other."

    // List section.
    const val MANY_MAX = 100
    const val NAME_MAX = 40
    const val EMPTY = "You haven't cloaked yourself from anyone."
    const val LOAD_ERROR = "Couldn't load this list."
    const val TRY_AGAIN = "Try again"
    const val SHOW_FEWER = "Show fewer"

    fun showAll(n: Int): String = "Show all $n"

    // Not-a-block notice worded for the screen.
    const val SCREEN_NOT_A_BLOCK =
        "It's not a block: chats stay open. To stop someone messaging you, use Block."

    const val NO_SEARCH = "You can't search everyone by name. That keeps everyone safer."
    const val NOT_A_BLOCK = "It's not a block: chats stay open. To stop them messaging you, use Block."
    const val DONE = "Done. They can't see your profile now. To undo it, go to Me, then Cloak mode."
    const val PROFILE_LOAD_ERROR =
        "Couldn't load this profile. Check your connection and try again."
    const val UNAVAILABLE = "This profile isn't available."
}
