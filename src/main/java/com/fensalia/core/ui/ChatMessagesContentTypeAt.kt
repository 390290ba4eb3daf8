/*
 * Adapts a per-message content-type selector to the index-based form lazy lists take.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.Message

class ChatMessagesContentTypeAt(
    private val contentType: (Message) -> Any?,
    private val items: List<Message>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
