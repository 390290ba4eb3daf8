package com.fensalia.core.data

/** The chats list. */
object ChatList {
    /** One room in the list; an [ended] room is shown as such. */
    data class Row(val room: Room, val ended: Boolean)
}
