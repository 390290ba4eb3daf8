package com.fensalia.mingle

// Maps a list index to the key of the item at that index.
class ChatsTabRequestsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
