package com.fensalia.mingle

import com.fensalia.core.data.CloakNames
import com.fensalia.core.util.GenderWords
import com.fensalia.core.util.Geo
import com.fensalia.core.util.Interests

// Profile fields written for a Mingle profile.
// latE2/lngE2 are 100th-of-a-degree (E2) integers.
// "cell" is the geo-cell (Geo.cellOfE2) for the written location.
internal object MingleFields {

    // genderShown is kept only if GenderWords accepts it for "mingle".
    private fun shown(p: MingleProfile) = p.genderShown?.takeIf { GenderWords.validFor("mingle", it, null) }

    // Fields shared by update() and create().
    private fun common(p: MingleProfile, uid: String, latE2: Int, lngE2: Int, now: Any?): Map<String, Any?> =
        mapOf(
            "uid" to uid, "name" to CloakNames.savedName(p.name),
            "birthYear" to p.birthYear, "birthMonth" to p.birthMonth,
            "about" to p.about.trim().take(500), "interests" to p.interests.filter { it in Interests.all }.take(15),
            "openTo" to p.openTo,
            "latE2" to latE2, "lngE2" to lngE2,
            "cell" to Geo.cellOfE2(latE2, lngE2), "visible" to p.visible, "updatedAt" to now,
        )

    fun update(p: MingleProfile, uid: String, latE2: Int, lngE2: Int, now: Any, delete: Any) =
        common(p, uid, latE2, lngE2, now) + ("genderShown" to (shown(p) ?: delete))

    fun create(p: MingleProfile, uid: String, latE2: Int, lngE2: Int, now: Any) =
        common(p, uid, latE2, lngE2, now) +
            mapOf("photo" to "", "hidden" to false) +   // photo starts empty
            (shown(p)?.let { mapOf("genderShown" to it) } ?: emptyMap())
}
