package com.fensalia.core.ui

import com.fensalia.core.data.Message

class ChatScreenChatScreenInvokeInlinedItemsDefaultClosure2x1x3(
    private val contentType: (Message) -> Any?,
    private val items: List<Message>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
