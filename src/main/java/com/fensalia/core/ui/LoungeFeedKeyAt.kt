package com.fensalia.core.ui

import com.fensalia.core.util.Lounge

// Maps a feed position to the key of the item at that position.
internal class LoungeFeedKeyAt(private val key: (Lounge.Post) -> Any, private val items: List<Lounge.Post>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
