package com.fensalia.core.ui

object AdminAndAccountAdminScreenInvokeInlinedItemsDefaultClosure2x2x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
