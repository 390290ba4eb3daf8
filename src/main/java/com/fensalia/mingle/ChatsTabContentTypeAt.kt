package com.fensalia.mingle

/** Maps a list position to the content type of the item at that position. */
class ChatsTabContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
