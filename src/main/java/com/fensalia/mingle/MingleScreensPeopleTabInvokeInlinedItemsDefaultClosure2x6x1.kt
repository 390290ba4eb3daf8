package com.fensalia.mingle

// Default content type for list items: none.
object MingleScreensPeopleTabInvokeInlinedItemsDefaultClosure2x6x1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
