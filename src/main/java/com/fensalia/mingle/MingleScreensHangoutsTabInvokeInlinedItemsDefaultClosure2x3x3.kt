package com.fensalia.mingle

class MingleScreensHangoutsTabInvokeInlinedItemsDefaultClosure2x3x3(
    private val contentType: (item: Pair<Hangout, Number>) -> Any?,
    private val items: List<Pair<Hangout, Number>>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
