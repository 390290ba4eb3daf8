package com.fensalia.core.ui

import com.fensalia.core.data.Message

/** Keys a message by its id. */
internal object ChatScreenChatScreenClosure2x1x1 : (Message) -> Any {
    override fun invoke(message: Message): Any = message.id
}
