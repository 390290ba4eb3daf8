package com.fensalia.core.util

/**
 * The two apps' public names, in one place.
 */
object Brand {

    /** The dating app's name. */
    const val DATING = "MingleMoon"

    /** The friends app's name. */
    const val FRIENDS = "Friends"

    /**
     * The paragraph behind the delete button. It names the apps according to the
     * edition [ed] the user is in.
     */
    fun deleteAccountText(ed: String): String =
        "This permanently deletes your account in " +
            (if (ed == "adult") "BOTH Meet People apps" else "BOTH apps, $DATING and $FRIENDS") +
            ": your profiles (with their photos, videos and voice clips), likes, requests, " +
            "every message you sent, hangouts you host, and your sign-in. It can't be " +
            "undone. Google may ask you to pick your account again."
}
