/*
 * Turns a list index into the key of the (hangout, distance) pair there; a bad index throws.
 */
package com.fensalia.mingle

class HangoutsTabKeyAt(
    private val key: (item: Pair<Hangout, Number>) -> Any,
    private val items: List<Pair<Hangout, Number>>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key.invoke(items[index])
}
