/*
 * Adapts a per-message key selector, such as ChatMessageKey, to index-based lookup.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.Message

class ChatMessagesKeyAt(
    private val key: (Message) -> Any?,
    private val items: List<Message>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
