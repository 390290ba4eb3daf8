package com.fensalia.core.util

import java.text.Normalizer

/**
 * LoungeText — the Lounge's content rules, in one offline Kotlin object:
 * a rot13 slur list, a politics word list, NFKC normalisation, and regexes.
 */
object LoungeText {

    enum class Problem(val message: String) {
        EMPTY("Write something or add a picture."),
        TOO_LONG("Posts can be 500 letters at most."),
        LINK("Links and web addresses aren't allowed in the Lounge. If you typed a word right after a full stop, add a space."),
        PHONE("Phone numbers aren't allowed in the Lounge."),
        HANDLE("Contact handles and payment apps aren't allowed in the Lounge."),
        MONEY("Asking for money or gifts isn't allowed in the Lounge."),
        SLUR("Please keep the Lounge kind. That word isn't allowed here."),
        NAME("Your profile name looks like a web address. Change it to post in the Lounge."),
    }

    // The denylist is stored ROT13-encoded so the words never appear in source.
    fun rot13(s: String): String = buildString {
        for (ch in s) {
            val c = ch.code
            when (c) {
                in 97..122 -> append(('a'.code + (c - 97 + 13) % 26).toChar())
                in 65..90 -> append(('A'.code + (c - 65 + 13) % 26).toChar())
                else -> append(ch)
            }
        }
    }

    private val SLURS_ROT13 = listOf(
        "avttre", "avttn", "snttbg", "snt",
        "xvxr", "fcvp", "puvax",
        "jrgonpx", "genaal", "ergneq",
        "tbbx",
    )

    internal val SLURS: List<String> = SLURS_ROT13.map { rot13(it) }

    // Domain endings recognised in bare domains with no scheme.
    private const val ENDINGS =
        "com|net|org|me|ly|io|co|app|gg|xyz|link|site|club|live|tv|to|cc|us|fans|" +
            "ru|info|biz|xxx|top|online|shop|store|vip|pw|su|ws|onion"
    // ASCII-only word boundary; (?-i:) keeps it case-sensitive under the outer (?i).
    private const val WB = "(?-i:(?:(?<=[A-Za-z0-9_])(?![A-Za-z0-9_])|(?<![A-Za-z0-9_])(?=[A-Za-z0-9_])))"

    private val LINK = Regex(
        "(?i)(" +
            // 0. Invisible format chars.
            "[\\u00AD\\u180E\\u200B\\u200C\\u200E\\u200F\\u202A-\\u202E\\u2060-\\u2064\\u2066-\\u2069\\uFEFF]|" +
            // 1. Scheme: http/https and hxxp-style obfuscated forms.
            "h[tx]{2}ps?://|" +
            // 2. www + separator.
            "www\\p{Cf}*[.\\u3002\\uFF0E\\uFF61]|" +
            // 3. Bare domain with a known ending; the dot may be bracketed.
            "$WB[a-z0-9-]+\\p{Cf}*[\\[(]?[.\\u3002\\uFF0E\\uFF61][\\])]?\\p{Cf}*($ENDINGS)$WB|" +
            // 4. A dollar sign followed by a letter.
            "[\$\\uFF04][a-z]" +
            ")",
    )

    private val PHONE = Regex("(\\d[\\s.\\-()]*){7,}")

    // Messaging-app / payment-app contact handles.
    private val HANDLES = Regex(
        "(?i)(?<![a-z0-9])(" +
            "telegram|snapchat|snap|kik|" +
            "cash[\\s._-]*app|venmo|only[\\s._-]*fans|whatsapp|paypal" +
            ")(?![a-z0-9])",
    )

    // Money-asking / "sugar" code words.
    private val MONEY = Regex(
        "(?i)(?<![a-z0-9])(" +
            "sugar[\\s._-]*(daddy|daddies|mommy|mommies|mummy|baby|babies|babe)|" +
            "allowance|gift[\\s._-]*cards?|zelle|chime|apple[\\s._-]*pay|" +
            "google[\\s._-]*pay|crypto|bitcoin|btc|pay[\\s._-]*pig" +
            ")(?![a-z0-9])",
    )

    private val SLUR = Regex(
        "(?i)(?<![a-z])(" + SLURS.joinToString("|") { Regex.escape(it) } + ")(e?s)?(?![a-z])",
    )

    fun noLinks(s: String): Boolean = !LINK.containsMatchIn(s)

    /** Post-content rules (strict also bans phone numbers, handles and money talk). */
    fun check(text: String, hasPic: Boolean, strict: Boolean): Problem? {
        if (text.isEmpty() && !hasPic) return Problem.EMPTY
        if (text.length > Lounge.TEXT_MAX) return Problem.TOO_LONG
        return contentProblem(text, strict)
    }

    fun contentProblem(text: String, strict: Boolean): Problem? {
        if (!noLinks(text)) return Problem.LINK
        val t = Normalizer.normalize(text, Normalizer.Form.NFKC)
        if (!noLinks(t)) return Problem.LINK
        if (strict) {
            if (PHONE.containsMatchIn(t)) return Problem.PHONE
            if (HANDLES.containsMatchIn(t)) return Problem.HANDLE
            if (MONEY.containsMatchIn(t)) return Problem.MONEY
        }
        if (SLUR.containsMatchIn(t)) return Problem.SLUR
        return null
    }

    fun hasSlur(text: String): Boolean = SLUR.containsMatchIn(Normalizer.normalize(text, Normalizer.Form.NFKC))

    fun nameProblem(name: String): Problem? =
        if (name.length > Lounge.NAME_MAX || !noLinks(name)) Problem.NAME else null

    // Words and phrases that mark a post as political.
    val POLITICS_WORDS = listOf(
        "politics", "political", "politician", "politicians",
        "election", "elections", "ballot", "ballots", "vote for", "voted for", "voting for", "go vote",
        "democrat", "democrats", "democratic party", "dems",
        "republican", "republicans", "gop", "maga",
        "liberals", "conservatives", "leftist", "leftists",
        "left wing", "right wing", "far left", "far right",
        "congress", "congressman", "congresswoman", "senator", "senators",
        "impeach", "impeachment",
        "trump", "biden", "obama", "kamala", "pelosi", "desantis", "vance",
        "antifa",
    )

    private val NOT_WORD = Regex("[^a-z0-9]+")

    fun looksPolitical(text: String): Boolean {
        val t = " " + Normalizer.normalize(text, Normalizer.Form.NFKC).lowercase().replace(NOT_WORD, " ").trim() + " "
        return POLITICS_WORDS.any { t.contains(" $it ") }
    }
}
