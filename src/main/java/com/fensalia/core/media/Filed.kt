package com.fensalia.core.media

/**
 * A media key filed into a slot: [id] is the key and [shown] tells
 * whether it is shown.
 */
data class Filed(val id: String, val shown: Boolean)
