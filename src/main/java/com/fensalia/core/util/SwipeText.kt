package com.fensalia.core.util

/**
 * Copy and rules for Discover, gathered in one plain object.
 */
object SwipeText {
    /** Preference key for the view mode. */
    const val MODE_KEY = "discover_mode"

    /** Toggle label for the list view. */
    const val LIST = "List"

    /** Toggle label for the swipe view. */
    const val SWIPE = "Swipe"

    /** Stored view mode values. */
    const val MODE_LIST = "list"

    /** Unknown or missing values read as "list". */
    fun modeOrDefault(raw: String?): String = if (raw == MODE_SWIPE) MODE_SWIPE else MODE_LIST

    /** Stamps on the card while it is being thrown. */
    const val STAMP_INTERESTED = "INTERESTED"
    const val STAMP_PASS = "PASS"

    /** Label for a left swipe. */
    const val PASS = "✕ Pass"

    /** The first-run line under the switch; [HELP_SEEN_KEY] records that it was seen. */
    const val HELP = "Swipe right for Interested, left to pass. Tap a card to see the whole profile."

    /** The switch's one-line explanation, under it. */
    const val UNDER_SWITCH = "Everyone near you who could match, in a new order every day."

    /** How far a card has to be carried, as a fraction of the screen, before letting go throws it. */
    const val THROW_FRACTION = 0.3f

    /** Release speed (dp/s) above which a drag counts as a fling. */
    const val FLING_DP_PER_S = 1000f

    /** Largest tilt of a dragged card. */
    const val MAX_TILT = 12f

    /** Flight time of a thrown card, in milliseconds. */
    const val FLY_MS = 200

    /** Label for taking back the last thrown card. */
    const val UNDO = "Undo"
    const val MODE_SWIPE = "swipe"

    /** Label for a right swipe. */
    const val INTERESTED = "♥ Interested"

    /** Preference key marking [HELP] as seen. */
    const val HELP_SEEN_KEY = "swipe_help_seen"

    /** The same actions as the card stamps, spelled out. */
    const val ACTION_INTERESTED = "Interested"
    const val ACTION_PASS = "Pass"
    const val ACTION_OPEN = "Open profile"

    /** "You both like: a, b". */
    fun bothLike(shared: List<String>) = "You both like: ${shared.joinToString(", ")}"
}
