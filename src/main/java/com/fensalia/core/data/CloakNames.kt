package com.fensalia.core.data

import com.fensalia.core.util.Geo
import java.text.Normalizer
import java.util.Date
import java.util.Locale

object CloakNames {
    const val MAX = 20
    const val PER_DAY = 10

    // Age bounds for a rule's conditions, and the longest name a rule keeps.
    const val AGE_MIN = 18
    const val AGE_MAX = 99
    const val NAME_MAX = 40

    // Whole miles to kilometres for the allowed mile limits.
    val MILES_KM: Map<Int, Double> = linkedMapOf(
        10 to 16.0,
        25 to 40.0,
        50 to 80.0,
        100 to 161.0,
    )

    // Exactly twenty ASCII letters or digits.
    private val RULE = Regex("^[A-Za-z0-9]{20}$")

    fun isRule(s: String): Boolean = RULE.matches(s)

    private val MARKS = Regex("\\p{M}+")
    private val SPACES = Regex("[\\s\\p{Z}\\uFEFF]+")
    private val NOT_KEPT = Regex("[^\\p{L}\\p{N}'-]")

    /**
     * What a first name is read to be: the first word, curly apostrophes made
     * straight, diacritics folded, lowercase, and everything but letters, digits,
     * apostrophes and hyphens taken off. "Ben" folds to "ben", as does "Béñ".
     * Null when nothing is left.
     */
    fun fold(name: String): String? {
        val unified = name.replace('\u2019', '\'')
        val stripped = Normalizer.normalize(unified, Normalizer.Form.NFKD).replace(MARKS, "")
        val word = stripped.lowercase().split(SPACES).firstOrNull { it.isNotEmpty() } ?: return null
        val kept = word.replace(NOT_KEPT, "")
        return kept.ifEmpty { null }
    }

    /** The name a rule is built from: the first word, and only the first word. */
    fun firstWord(typed: String): String =
        typed.split(SPACES).firstOrNull { it.isNotEmpty() } ?: ""

    /**
     * The note for when more than one word was typed. Returns null when there
     * was nothing extra.
     */
    fun firstWordNote(typed: String): String? {
        val words = typed.split(SPACES).filter { it.isNotEmpty() }
        return if (words.size > 1) "Only the first name counts, so this uses \"${words.first()}\"." else null
    }

    /**
     * Whether a rule's conditions may be saved. The miles limit must be one of the
     * stored whole-mile figures. Ages are paired, so a min without a max or the
     * other way fails. A filled in age range must sit inside 18 to 99 with min at or
     * under max.
     */
    fun conditionsOk(miles: Int?, ageMin: Int?, ageMax: Int?): Boolean {
        if (miles != null && miles !in MILES_KM) return false
        if ((ageMin == null) != (ageMax == null)) return false
        if (ageMin != null && ageMax != null && (ageMin !in AGE_MIN..AGE_MAX
                || ageMax !in AGE_MIN..AGE_MAX
                || ageMin > ageMax)) return false
        return true
    }

    /**
     * The hide test. A name rule fires on a first name match, inside its age and
     * miles conditions when they are set.
     */
    fun leavesOut(theirName: String, theirAge: Int, km: Double?, myRules: List<Rule>): Boolean {
        val key = fold(theirName) ?: return false
        return myRules.any { rule ->
            val sameName = rule.name?.let { fold(it) } == key
            if (!sameName) return@any false
            if (rule.ageMin != null && rule.ageMax != null &&
                (theirAge < rule.ageMin || theirAge > rule.ageMax)) return@any false
            if (rule.miles != null) {
                val limitKm = MILES_KM[rule.miles] ?: return@any false
                if (km == null || km > limitKm) return@any false
            }
            true
        }
    }

    /**
     * Who the first-name rules take out, as ids. Only people whose first name a
     * rule names are considered. A rule without conditions hides them outright;
     * otherwise each candidate is read, and one that can't be read is taken out too.
     */
    suspend fun leavesOutByFirstName(
        people: Map<String, String>,
        me: String,
        myLatE2: Int?,
        myLngE2: Int?,
        myRules: List<Rule>,
        read: suspend (String) -> Seen?,
    ): Set<String> {
        val named = myRules.filter { it.name?.let(::fold) != null }
        if (named.isEmpty()) return emptySet()
        val out = mutableSetOf<String>()
        for ((id, name) in people) {
            if (id == me) continue
            val key = fold(name) ?: continue
            val rules = named.filter { fold(it.name!!) == key }
            if (rules.isEmpty()) continue
            // A rule with no condition of its own always hides this first name, so
            // skip the read.
            if (rules.any { it.miles == null && (it.ageMin == null || it.ageMax == null) }) {
                out += id
                continue
            }
            val seen = read(id)
            if (seen == null) {
                out += id
                continue
            }
            val km = if (myLatE2 != null && myLngE2 != null) {
                km(myLatE2, myLngE2, seen.latE2, seen.lngE2)
            } else {
                null
            }
            if (leavesOut(seen.name, seen.age, km, rules)) out += id
        }
        return out
    }

    /** Kilometres between mine and another user's stored E2 coordinate. */
    fun km(latE2: Int, lngE2: Int, otherLatE2: Int, otherLngE2: Int): Double =
        Geo.distanceKm(
            latE2 / 100.0, lngE2 / 100.0,
            otherLatE2 / 100.0, otherLngE2 / 100.0,
        )

    /**
     * Whether a rule's name must be checked: always for a new rule, otherwise only
     * when the saved form of the typed name differs from the stored one.
     */
    fun needsNameCheck(isNew: Boolean, stored: String?, newName: String): Boolean =
        isNew || stored != savedName(newName)

    /** The name as a rule would keep it: trimmed and cut to [NAME_MAX] characters. */
    fun savedName(raw: String): String {
        val clipped = raw.trim().take(NAME_MAX)
        // Taking the first forty characters can leave half a surrogate pair on the
        // end. Drop it.
        val whole = if (clipped.isNotEmpty() && clipped.last().isHighSurrogate())
            clipped.dropLast(1) else clipped
        return whole.trim()
    }

    /** One cloak rule. [name] may be null. */
    data class Rule(
        val id: String,
        val name: String?,
        val app: String?,
        val miles: Int? = null,
        val ageMin: Int? = null,
        val ageMax: Int? = null,
        val at: Date? = null,
    )

    /**
     * What a first-name rule is judged against for one person: their name, their
     * age and their last place as E2 coordinates.
     */
    data class Seen(val name: String, val age: Int, val latE2: Int, val lngE2: Int)
}
