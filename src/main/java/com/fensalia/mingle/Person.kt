package com.fensalia.mingle

/**
 * A profile together with its distance in kilometres and the entries it shares.
 */
data class Person(
    val profile: MingleProfile,
    val km: Double,
    val shared: List<String>,
    /** How many of [sharedSignals] they have in common. */
    val signals: Int = 0,
)
