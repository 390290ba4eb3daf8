package com.fensalia.mingle

/** Maps a list position to the key of the item at that position. */
class ChatsTabKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
