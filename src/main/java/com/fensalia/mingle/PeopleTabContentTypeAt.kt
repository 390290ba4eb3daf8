/*
 * Adapts an item-based content type function to the per-index form lazy lists ask for.
 */
package com.fensalia.mingle

class PeopleTabContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
