package com.fensalia.core.ui

/** Always yields null, whatever the item. */
object ChatScreenChatScreenInvokeInlinedItemsDefaultClosure2x1x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
