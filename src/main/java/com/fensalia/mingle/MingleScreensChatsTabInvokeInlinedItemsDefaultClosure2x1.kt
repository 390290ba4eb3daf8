package com.fensalia.mingle

object MingleScreensChatsTabInvokeInlinedItemsDefaultClosure2x1 : (Any?) -> Any? {
    override fun invoke(o: Any?): Void? {
        return null
    }
}
