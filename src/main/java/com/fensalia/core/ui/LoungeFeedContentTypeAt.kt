package com.fensalia.core.ui

// Maps a feed position to the content type of the item at that position.
internal class LoungeFeedContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
