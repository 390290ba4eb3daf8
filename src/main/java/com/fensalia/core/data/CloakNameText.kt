/*
 * Holds the fixed wording and small text builders for the sheets where a user cloaks themselves
 * from people by first name, with optional distance and age limits. Constant strings cover titles,
 * explanations and error lines. Functions fill in a name, mile count, app or date, and fall back
 * to generic wording when the name is null or blank. The summary lines are built by joining only
 * the parts that are present with " · ".
 */
package com.fensalia.core.data

import java.util.Date

/** The words in the name cloak sheets. */
object CloakNameText {
    const val TITLE = "Cloak me by first name"

    const val LINE =
        "Profiles show first names only. Type a first name, and you'll be cloaked from " +
        "everyone with that first name who fits. That counts people who join or change " +
        "to that name later."

    const val FIELD = "Their first name"

    /**
     * A blank name such as "  " takes the generic sentence, just as null does, so the name is
     * never shown empty.
     */
    fun warning(name: String?) =
        if (name.isNullOrBlank()) "This hides you from everyone with that first name who fits, " +
            "which may be a lot of people."
        else "This hides you from everyone named $name who fits, which may be a lot of people."

    const val SMALL_PRINT =
        "We never show you who has that name, and we never tell them. It only works " +
        "on the first name on their profile: someone using another name isn't covered. " +
        "You won't see them in your lists either. We keep only a scrambled code made " +
        "from the name. The name itself stays on this phone."

    const val CLOAK_ME = "Cloak me"
    const val ANYWHERE = "Anywhere"
    const val SOME_AGES = "Only some ages"
    const val AGES_FROM = "Ages from"
    const val AGES_TO = "to"

    /**
     * For example, milesChip(50) gives "50 mi".
     */
    fun milesChip(miles: Int) = "$miles mi"

    /** The end of a distance line, naming the app the distance is measured in. */
    fun whereFrom(app: String) =
        if (app == "mingle") "of where you are in Friends" else "of where you are in MingleMoon"

    const val NOT_AVAILABLE =
        "Not available yet. You can still cloak yourself from people you've seen in the app."

    const val NO_LETTER = "Type a first name with at least one letter."

    const val CONSENT_NEEDED =
        "To cloak only within a distance or some ages, save your profile first: those are " +
        "judged from the first name, age and rough spot it gives."
    const val SENDING = "Sending…"

    /** The success line. */
    fun done(name: String) =
        "Done. You're cloaked from everyone named $name who fits, now and later."

    const val ONLY_WITHIN = "Only within"

    const val REMOVE_TEXT =
        "People with that name may be able to see you again."

    const val AGES_WRONG = "Pick ages from 18 to 99, the first no higher than the second."

    /**
     * Follows the same rule as warning: a null or blank name gives the generic title.
     */
    fun removeTitle(name: String?) =
        if (name.isNullOrBlank()) "Uncloak this name?" else "Uncloak yourself from everyone named $name?"

    /** "By first name", followed by when the rule was added if known. */
    fun byNameLine(at: Date?, now: Long = System.currentTimeMillis()) =
        listOf("By first name", HideList.addedWhen(at, now)).filter { it.isNotEmpty() }.joinToString(" · ")

    /**
     * Used by ruleLine when a rule has no stored name. In ruleLine, the ages part appears only
     * when both ageMin and ageMax are set, so a rule with just ageMin 30 shows no ages.
     */
    const val NAME_EARLIER = "A name you added earlier"

    /** "A name you added earlier · within 50 mi · ages 30-45". */
    fun ruleLine(r: CloakNames.Rule): String = listOf(
        r.name?.let { "Everyone named $it" } ?: NAME_EARLIER,
        r.miles?.let { "within $it mi" },
        if (r.ageMin != null && r.ageMax != null) "ages ${r.ageMin}-${r.ageMax}" else null
    ).filterNotNull().joinToString(" · ")
}
