package com.fensalia.core.ui

/** Always yields null, whatever the item. */
object ChatMessagesNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
