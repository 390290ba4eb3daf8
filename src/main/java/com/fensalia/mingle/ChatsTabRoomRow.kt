/*
 * Renders the chat list entry at an index as a ChatRow, choosing between an ended-chat form and a
 * live form.
 */
package com.fensalia.mingle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensalia.core.data.ChatList

class ChatsTabRoomRow(
    private val items: List<Pair<ChatList.Row, MingleProfile?>>,
    private val me: String,
    private val nav: (String) -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // In the live form a missing profile shows as Someone with no photo, and the row is unread
        // only when lastFrom is set and is not me.
        val row = items[index]
        // Both forms show lastAt, or createdAt when there is no last message time.
        val room = row.first.room
        // Ended rooms hide the other person: no avatar, the name Chat ended, never unread, No
        // messages for a blank preview, and EndedRoomOpenAction on click.
        if (row.first.ended) {
            ChatRow(
                avatar = null,
                name = "Chat ended",
                preview = room.lastText.ifBlank { "No messages" },
                at = room.lastAt ?: room.createdAt,
                unread = false,
                onClick = EndedRoomOpenAction(nav, room)
            )
        } else ChatRow(
            avatar = row.second?.photo,
            name = row.second?.name ?: "Someone",
            preview = room.lastText.ifBlank { "Say hi!" },
            at = room.lastAt ?: room.createdAt,
            unread = room.lastFrom != null && room.lastFrom != me,
            onClick = RoomOpenAction(nav, room)
        )
    }
}
