package com.fensalia.core.util

/**
 * Maps the shared word rule (LoungeText) to the words to show for each screen.
 */
object Words {
    const val PROFILE = "Please keep it kind. A word in your profile isn't allowed. Change it to save."
    const val HANGOUT = "Please keep it kind. A word in your hangout isn't allowed. Change it to save."

    /** What the hangout check shows, or null when it may continue. */
    fun hangoutProblem(title: String, description: String): String? =
        if (LoungeText.hasSlur(title) || LoungeText.hasSlur(description)) HANGOUT else null

    /** What the profile check shows, or null when it may continue. */
    fun profileProblem(name: String, about: String): String? =
        if (LoungeText.hasSlur(name) || LoungeText.hasSlur(about)) PROFILE else null
}
