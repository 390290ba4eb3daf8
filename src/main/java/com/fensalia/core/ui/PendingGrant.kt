package com.fensalia.core.ui

import com.fensalia.core.util.Vip

/**
 * A grant waiting on the user: the gender and rank it's for, the member's uid, how many
 * days, the member's name, and the [Vip.Slot] it replaces.
 */
internal data class PendingGrant(
    val gender: String,
    val rank: Int,
    val uid: String,
    val days: Int,
    val name: String,
    val replacing: Vip.Slot,
)
