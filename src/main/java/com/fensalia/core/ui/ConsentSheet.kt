package com.fensalia.core.ui

import com.fensalia.core.data.CloakNames

/** The agreement a cloak's distance and ages rest on: the profile's name check, see CloakNameCalls.consentFlags. */
object ConsentSheet {
    fun seenConsent(flags: Set<String>): Boolean = flags.isNotEmpty()
}

/** A typed first name as a rule keeps it. */
internal fun String.cleanup(): String = CloakNames.savedName(this)
