package com.fensalia.mingle

class MingleScreensPeopleTabInvokeInlinedItemsDefaultClosure2x6x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
