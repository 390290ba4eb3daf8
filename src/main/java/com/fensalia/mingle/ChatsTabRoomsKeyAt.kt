package com.fensalia.mingle

// Maps a list index to the key of the item at that index.
class ChatsTabRoomsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key.invoke(items[p1])
    }
}
