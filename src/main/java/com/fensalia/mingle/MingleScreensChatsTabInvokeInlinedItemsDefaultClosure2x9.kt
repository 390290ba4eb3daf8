package com.fensalia.mingle

/** Content type of every hangout row: none. */
object MingleScreensChatsTabInvokeInlinedItemsDefaultClosure2x9 : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
