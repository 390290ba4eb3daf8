package com.fensalia.core.ui

class AdminAndAccountAdminScreenInvokeInlinedItemsDefaultClosure2x2x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
