/*
 * Turns a per-person key function into a lookup by index into items.
 */
package com.fensalia.mingle

class PeopleTabKeyAt(
    private val key: (Person) -> Any,
    private val items: List<Person>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
