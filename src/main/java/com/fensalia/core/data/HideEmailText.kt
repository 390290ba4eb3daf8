/*
 * Keeps the text for a dialog where the user lists email addresses of people who should not see
 * their profile, and turns server error codes into sentences. sentence looks a code up in BY_CODE,
 * notAvailable picks out the codes that mean the feature is off, and badAddress quotes rejected
 * input back to the user.
 */
package com.fensalia.core.data

// The words the dialog prints, in one place.
object HideEmailText {
    const val HIDE_ME = "Cloak me"
    const val SHEET_TITLE = "Cloak me by email"

    const val SHEET_LINE_1 =
        "Type the email addresses they use to sign in with Google (like a Gmail address), " +
        "one per line, up to 10. If they use MingleMoon or Friends now, or join later, " +
        "they won't see your profile."

    const val SHEET_LINE_2 =
        "We never tell them. We also never tell you whether they use the app, " +
        "so nobody can use this to check on someone."

    const val SMALL_PRINT =
        "We keep only a scrambled code made from the address, not the address. " +
        "The address itself stays on this phone, so you can see who you added."

    const val FIELD_LABEL = "Their email addresses"
    const val SENDING = "Sending…"
    const val DONE = "Done. If they use the app now or join later, they won't see you."
    const val NOT_AVAILABLE =
        "Not available yet. You can still cloak yourself from people you've seen in the app."
    const val UPDATE_APP = "Something went wrong. Please update the app."
    const val TRY_LATER = "Something went wrong. Please try again."
    const val AT_ONCE = "Up to 10 email addresses at a time."
    const val BAD_SHAPE = "That doesn't look like an email address."
    const val NO_LETTER = "Type a first name with at least one letter."
    const val SAVE_FAILED = "Couldn't save. Check your connection and try again."
    /**
     * A getter rather than a stored value, because BY_CODE is declared below and would still be
     * null while this line initialised; reading it at call time sees the finished map.
     */
    val CODES: Set<String> get() = BY_CODE.keys
    // One sentence per server error code.
    private val BY_CODE = mapOf(
        "not_set_up" to NOT_AVAILABLE,
        "off" to NOT_AVAILABLE,
        "misconfigured" to NOT_AVAILABLE,
        "bad_request" to UPDATE_APP,
        "bad_email" to BAD_SHAPE,
        "own_email" to "That's your own email address.",
        "too_many" to "You can cloak yourself from up to 50 email addresses. Uncloak one to add another.",
        "too_many_at_once" to AT_ONCE,
        "day_limit" to "You've added a lot today. Try again tomorrow.",
        "bad_name" to NO_LETTER,
        "names_too_many" to "You can cloak yourself from up to 20 names. Uncloak one to add another.",
        "names_day_limit" to "You've added a lot of names today. Try again tomorrow.",
        "no_profile" to "Make your profile first.",
        "rate" to "That's a lot of tries. Please wait a minute.",
        "no_account" to "Finish signing up first.",
        "busy" to "Busy, please try again.",
        "sign_in" to "Please sign in again.",
    )

    fun badAddress(typed: String): String {
        // Input longer than 40 code points is cut to 39 plus an ellipsis.
        val shown = if (typed.codePointCount(0, typed.length) > 40)
            typed.substring(0, typed.offsetByCodePoints(0, 39)) + "…" else typed
        return "\"$shown\" doesn't look like an email address."
    }

    /**
     * A null code or any unlisted one, such as "timeout", falls back to TRY_LATER.
     */
    fun sentence(code: String?) = BY_CODE[code] ?: TRY_LATER
    fun notAvailable(code: String?) = code == "not_set_up" || code == "off" || code == "misconfigured"
}
