package com.fensalia.core.ui

// Maps a feed position to the key of the item at that position.
internal class LoungeScreenLoungeFeedInvokeInlinedItemsDefaultClosure5x1x2(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
