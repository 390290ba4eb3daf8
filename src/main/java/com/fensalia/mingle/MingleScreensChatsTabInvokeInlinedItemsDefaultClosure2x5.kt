package com.fensalia.mingle

/** Content type of every request row: none. */
object MingleScreensChatsTabInvokeInlinedItemsDefaultClosure2x5 : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
