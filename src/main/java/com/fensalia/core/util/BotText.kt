package com.fensalia.core.util

/**
 * The guard's words, in one home so every screen that shows them speaks as one voice.
 *
 * None of these take a number: no model score is printed in a message.
 */
object BotText {
    /** A picture the guard will not pass. */
    const val PICTURE = "This picture might break our no-nudity rule."

    /** A video one of its frames might break the rule on. */
    const val VIDEO = "This video might break our no-nudity rule."

    const val PICK_OTHER = "Pick a different one"

    /** Shown while the check runs. */
    const val CHECKING_PHOTO = "Checking the photo…"
    const val CHECKING_VIDEO = "Checking the video…"

    /** The affordance and the consent: one tap. */
    const val ASK_PERSON = "Ask a person to check"

    /** After the tap. */
    const val ASKED = "Thanks. A person will check it before anyone else sees it."
}
