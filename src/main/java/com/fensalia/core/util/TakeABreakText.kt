/*
 * Holds the user-facing copy for pausing discovery, with small functions that choose a text by app
 * and entry point or build a sentence from a break's end time. The three time-based functions
 * follow one pattern: when Away.untilBack(untilMs) is true the text carries no date; otherwise
 * Away formats the end time in the given zone, which defaults to the device's zone.
 */
package com.fensalia.core.util

import java.util.TimeZone

/**
 * Every piece of copy that names AWAY/remove-from-discovery, in one plain file.
 */
object TakeABreakText {

    const val TITLE = "Take a break"

    /** The guarantee, for a break offered instead of deleting. */
    const val TEXT_BOTH =
        "While you're on a break, your profiles in MingleMoon and Friends are hidden. " +
            "Nobody new can find you, and only people you're already talking to can open them. " +
            "Your chats keep working. Nothing gets deleted."

    const val TEXT_MINGLE =
        "While you're on a break, nobody new can find you in People. Only people you already " +
            "chat or said hi with can open your profile. Your chats keep working. " +
            "Nothing gets deleted. Hangouts you started stay up, so cancel any you won't go to."

    /** What a break does not stop. */
    const val VIP_LINE = "Your VIP spot keeps running during your break, but nobody sees it."
    const val LOUNGE_LINE = "Posts you write in the Lounge still show."

    const val TEXT_PLAY =
        "While you're on a break, nobody new can find you in Discover, Swipe, Featured or " +
            "VIP spots. Only your matches, and people you liked or who liked you, can open " +
            "your profile. Your matches and chats keep working. Nothing gets deleted."

    /**
     * fromDelete is checked first, so a break offered from the delete flow always gets TEXT_BOTH,
     * even for "mingle". Any app value other than exactly "mingle" gets TEXT_PLAY.
     */
    fun text(app: String, fromDelete: Boolean): String = when {
        fromDelete -> TEXT_BOTH
        app == "mingle" -> TEXT_MINGLE
        else -> TEXT_PLAY
    }

    /** Button labels. */
    const val BUTTON = "Take a break"
    const val BUTTON_LINE = "Hide your profile for a while. Nothing gets deleted."
    const val START = "Take a break"
    const val INSTEAD = "Take a break instead"
    const val RATHER = "Rather take a break?"
    const val RATHER_LINE = "Hide your profile instead. Nothing gets deleted."
    const val COME_BACK = "Come back now"
    /**
     * The escape is the single ellipsis character, not three dots.
     */
    const val SAVING = "Saving\u2026"

    const val TEST_CHOICE = "2 minutes (test)"
    const val CANCEL = "Cancel"
    const val OK = "OK"

    /** Label for each break length. */
    fun choice(c: Away.Choice): String = when (c) {
        // The when has no else branch, so a new Away.Choice value must get a label here before
        // this compiles.
        Away.Choice.DAY -> "1 day"
        Away.Choice.THREE_DAYS -> "3 days"
        Away.Choice.WEEK -> "1 week"
        Away.Choice.UNTIL_BACK -> "Until I come back"
    }

    const val START_FAILED = "Couldn't start your break. Check your connection and try again."
    const val COME_BACK_FAILED = "Couldn't end your break. Check your connection and try again."

    const val BANNER = "You're on a break, so nobody new can find you."
    const val OVER = "Your break is over. People can find you again."
    const val WELCOME_BACK = "Welcome back! People can find you again."

    /** Confirmation once a break has started. */
    fun started(untilMs: Long, zone: TimeZone = TimeZone.getDefault()): String =
        if (Away.untilBack(untilMs)) "You're on a break. Come back any time from Me."
        else "You're on a break until ${Away.whenText(untilMs, zone)}. Come back any time from Me."

    /** Title of the card shown while on a break. */
    fun cardTitle(untilMs: Long, zone: TimeZone = TimeZone.getDefault()): String =
        if (Away.untilBack(untilMs)) "You're on a break."
        else "You're on a break until ${Away.whenText(untilMs, zone)}."

    /** Short form for a two-line card. */
    fun headerLine(untilMs: Long, zone: TimeZone = TimeZone.getDefault()): String = buildString {
        // This uses Away.dayText instead of Away.whenText, so the two-line card shows a different
        // date form than cardTitle and started.
        if (Away.untilBack(untilMs)) append("On a break")
        else append("On a break until ${Away.dayText(untilMs, zone)}")
    }

    /** The line under [cardTitle]. */
    const val CARD_LINE = "Nobody new can find you."

}
