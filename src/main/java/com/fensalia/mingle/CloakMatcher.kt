package com.fensalia.mingle

import com.fensalia.core.data.CloakNames

/** My first-name cloaks applied to the people I'd see: a person they name is left out of my lists. */
internal object CloakMatcher {
    fun visible(mine: MingleProfile, other: MingleProfile, rules: List<CloakNames.Rule>): Boolean =
        !CloakNames.leavesOut(other.name, other.age, CloakNames.km(mine.latE2, mine.lngE2, other.latE2, other.lngE2), rules)
}
