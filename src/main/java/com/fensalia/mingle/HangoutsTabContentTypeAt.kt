/*
 * Turns a list index into the content type of the (hangout, distance) pair at that index.
 */
package com.fensalia.mingle

class HangoutsTabContentTypeAt(
    private val contentType: (item: Pair<Hangout, Number>) -> Any?,
    private val items: List<Pair<Hangout, Number>>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
