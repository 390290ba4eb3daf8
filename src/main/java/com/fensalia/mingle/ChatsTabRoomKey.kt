/*
 * Keys a chat room row as c plus the room id; the profile half of the pair is ignored.
 */
package com.fensalia.mingle

import com.fensalia.core.data.ChatList

internal object ChatsTabRoomKey : (Pair<ChatList.Row, MingleProfile?>) -> Any {
    override fun invoke(entry: Pair<ChatList.Row, MingleProfile?>): Any {
        return "c" + entry.first.room.id
    }
}
