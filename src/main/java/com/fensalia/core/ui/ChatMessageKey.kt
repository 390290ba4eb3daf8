package com.fensalia.core.ui

import com.fensalia.core.data.Message

/** Keys a message by its id. */
internal object ChatMessageKey : (Message) -> Any {
    override fun invoke(message: Message): Any = message.id
}
