package com.fensalia.mingle

/** Content type of every hangout row: none. */
object MingleScreensHangoutsTabInvokeInlinedItemsDefaultClosure2x3x1 : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
