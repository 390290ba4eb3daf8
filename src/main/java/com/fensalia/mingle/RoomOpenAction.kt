/*
 * Each invocation hands the nav callback the route "chat/" followed by the room id.
 */
package com.fensalia.mingle

import com.fensalia.core.data.Room

internal class RoomOpenAction(
    private val nav: (String) -> Unit,
    private val room: Room,
) : () -> Unit {
    override fun invoke() {
        nav("chat/" + room.id)
    }
}
