package com.fensalia.core.ui

class AdminAndAccountAdminScreenInvokeInlinedItemsDefaultClosure2x2x2(
    private val key: (Report) -> Any,
    private val items: List<Report>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
