package com.fensalia.core.util

/**
 * The words the apps use for each gender option.
 *
 * The stored values (WOMAN, MAN, NONBINARY, and the rest) never change.
 * Only the English shown on screen does.
 */
object GenderWords {

    // ---- The options we store, plus what each one reads as. -----

    const val WOMAN = "WOMAN"                  // Woman
    const val MAN = "MAN"                      // Man
    const val NONBINARY = "NONBINARY"          // Nonbinary
    const val TRANS_WOMAN = "TRANS_WOMAN"      // Trans woman
    const val TRANS_MAN = "TRANS_MAN"          // Trans man
    const val TRANSFEMININE = "TRANSFEMININE"  // Transfeminine
    const val TRANSMASCULINE = "TRANSMASCULINE" // Transmasculine
    const val GENDERFLUID = "GENDERFLUID"      // Genderfluid
    const val AGENDER = "AGENDER"              // Agender
    const val TWO_SPIRIT = "TWO_SPIRIT"        // Two-spirit
    const val OTHER = "OTHER"                  // Other

    /** App names. */
    const val MINGLE = "mingle"
    const val PLAY = "play"

    private val WORDS = linkedMapOf(
        WOMAN to "Woman",
        MAN to "Man",
        NONBINARY to "Nonbinary",
        TRANS_WOMAN to "Trans woman",
        TRANS_MAN to "Trans man",
        TRANSFEMININE to "Transfeminine",
        TRANSMASCULINE to "Transmasculine",
        GENDERFLUID to "Genderfluid",
        AGENDER to "Agender",
        TWO_SPIRIT to "Two-spirit",
        OTHER to "Other",
    )

    /** The optional detail values offered for dating. */
    val DATING: List<String> = listOf(
        TRANS_WOMAN, TRANS_MAN,
        TRANSFEMININE, TRANSMASCULINE, GENDERFLUID, AGENDER, TWO_SPIRIT, OTHER,
    )

    /** Friends: the three main choices and the whole dating set. */
    val FRIENDS: List<String> =
        listOf(WOMAN, MAN, NONBINARY) + DATING

    /** Trans women are grouped with Woman and trans men with Man. */
    val GROUP_OF: Map<String, String> = mapOf(
        TRANS_WOMAN to WOMAN,
        TRANS_MAN to MAN,
    )

    /** The on-screen words for a stored value, or null. */
    fun words(code: String?): String? = code?.let(WORDS::get)

    /** The values offered in the given app's picker. */
    fun codesFor(app: String): List<String> =
        if (app == MINGLE) FRIENDS else DATING

    /** The group a value belongs to, or null. */
    fun groupOf(code: String?): String? = code?.let(GROUP_OF::get)

    /**
     * Whether a dating detail value is in keeping with the group
     * chosen on the main picker. Values without a group fit either
     * group.
     */
    fun fits(code: String?, group: String?): Boolean {
        if (code == null || code !in DATING) return false
        val g = groupOf(code) ?: return true
        return g == group
    }

    // ---- The rules that pick what to keep and what to show. -----

    /** Whether a value is allowed for the given group and app. */
    fun validFor(app: String, code: String?, group: String?): Boolean =
        if (app == MINGLE) code != null && code in FRIENDS else fits(code, group)

    /** The profile line for a shown value ("Gender: Woman"). */
    fun profileLine(code: String?): String? =
        words(code)?.let { "Gender: $it" }

    /** The two stored slots: shown on the profile, or kept locally. */
    data class Saved(val shown: String?, val local: String?)

    /**
     * Splits what the picker gave us into the two stored slots.
     * Showing it on your profile fills the shown slot only;
     * hiding it fills the local slot only.
     */
    fun split(code: String?, show: Boolean): Saved =
        if (code == null) Saved(null, null)
        else if (show) Saved(code, null)
        else Saved(null, code)

    /**
     * Where the picker should start when it opens: the shown value
     * if it is still allowed, else the local one, else nothing.
     */
    fun start(app: String, shown: String?, local: String?, group: String?): Pair<String?, Boolean> =
        if (shown != null && validFor(app, shown, group)) shown to true
        else if (local != null && validFor(app, local, group)) local to false
        else null to false

    // ---- Per-account storage keys. ----

    /** Which settings file values live in. */
    const val PREFS = "gender"

    /** The local key for one account in one app. */
    fun localKey(uid: String, app: String): String = "$uid:$app"

    /** The local keys one account owns, out of a set of stored keys. */
    fun keysOf(uid: String, keys: Collection<String>): List<String> =
        keys.filter { it.startsWith("$uid:") }

    // ---- Notes shown by the picker. --------------------

    /** Says why a value doesn't fit the chosen group. */
    fun groupMismatch(code: String, group: String): String {
        val trans = if (code == TRANS_MAN) "Trans men are in the Man group"
        else "Trans women are in the Woman group"
        return "$trans, and yours is ${words(group) ?: group}."
    }

    /** The note shown after choosing a value. */
    fun pickNote(code: String?): String? = when (code) {
        TRANS_WOMAN -> "Trans women are in the Woman group."
        TRANS_MAN -> "Trans men are in the Man group."
        null -> null
        else -> PICK_GROUP
    }

    /** The confirmation line for a shown value. */
    fun shownAs(code: String): String = "Shown on your profile as " +
        "\"${profileLine(code)}\"."

    // ---- Screen text. -

    const val PICK_GROUP =
        "Pick the group you want to be shown in under \"I am a\". It decides who can find you in Discover."
    const val SHOW = "Show on my profile"
    const val NOT_SHOWN = "Not shown on your profile. It stays on this phone only."
    const val DATING_TITLE = "More about my gender (optional)"
    const val FRIENDS_TITLE = "My gender (optional)"
    const val DATING_LINE =
        "Only if you want to. It's never used to hide you from anyone, and nobody can filter by it."
    const val FRIENDS_LINE =
        "Only if you want to. Friends never matches or filters by gender."
    const val NOT_SET = "Not set"
    const val TRANS_WOMEN_GROUP = "Trans women are in the Woman group."
    const val TRANS_MEN_GROUP = "Trans men are in the Man group."
}
