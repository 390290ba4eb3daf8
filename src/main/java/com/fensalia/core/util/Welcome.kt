package com.fensalia.core.util

/**
 * The welcome note for each app.
 *
 * Pure: it takes facts and returns words.
 */
object Welcome {
    /** The apps that have a welcome note. */
    val APPS = setOf("play", "mingle")

    /** Name of the preferences the seen flags live in. */
    const val PREFS = "welcome"

    const val GOT_IT = "Got it"
    const val INVITE = "Invite friends"
    const val MINGLE = "mingle"
    const val PLAY = "play"

    fun seenKey(uid: String) = "seen_$uid"

    private fun name(app: String): String = when (app) {
        "play" -> "MingleMoon"
        "mingle" -> "Friends"
        else -> throw IllegalArgumentException("No welcome note in $app")
    }

    /** The title of the note. */
    fun title(app: String): String = "Welcome to ${name(app)}!"

    /** The lines of the note. */
    fun lines(app: String): List<String> = listOf(
        "${name(app)} is brand new, so there may not be many people near you yet.",
        "More people join every day. Please be patient with us.",
        when (app) {
            "play" ->
                "You can help: invite your friends. " +
                    "The more people join, the more people you can meet."
            else ->
                "You can help: invite your friends. " +
                    "The more people join, the more people and hangouts there are near you."
        },
    )

    /** The title of the invite share. */
    fun shareTitle(app: String): String = "Invite friends to ${name(app)}"

    fun shareText(app: String): String = when (name(app)) {
        "Friends" ->
            "Try Friends, a new app for meeting people nearby and joining group hangouts: " +
                PLAY_URL_FRIENDS
        else ->
            "Try MingleMoon, a new dating app for meeting people nearby: " +
                PLAY_URL_DATING
    }

    /** The words for an empty nearby list. */
    fun emptyNearby(app: String): String {
        val lede = if (app == "mingle") "No one near you yet." else "No one new near you yet."
        val name = name(app)
        return "$lede $name is brand new, and more people join every day. " +
            "Try a bigger distance, check back soon, or invite friends."
    }

    /** The words for an empty anywhere list. */
    fun emptyAnywhere(): String =
        "No one new in this batch. MingleMoon is brand new, and more people join every day. " +
            "Refresh for another batch, check back soon, or invite friends."

    /** Whether it is due: only while unseen. */
    fun shouldShow(seen: Boolean): Boolean = !seen

    const val PLAY_URL_DATING = "https://play.google.com/store/apps/details?id=com.example.appa"
    const val PLAY_URL_FRIENDS = "https://play.google.com/store/apps/details?id=com.example.appb"
}
