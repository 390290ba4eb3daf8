package com.fensalia.mingle

// Maps a list index to the content type of the item at that index.
class ChatsTabRoomsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
