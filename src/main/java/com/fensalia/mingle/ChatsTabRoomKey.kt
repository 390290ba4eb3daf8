package com.fensalia.mingle

import com.fensalia.core.data.ChatList

internal object ChatsTabRoomKey : (Pair<ChatList.Row, MingleProfile?>) -> Any {
    override fun invoke(p1: Pair<ChatList.Row, MingleProfile?>): Any {
        return "c" + p1.first.room.id
    }
}
