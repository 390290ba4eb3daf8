/*
 * Turns an index into the key of the entry at that index, for lazy-list item keys.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.SeenPeople

class CloakPickerKeyAt(
    private val key: (SeenPeople.Entry) -> Any,
    private val items: List<SeenPeople.Entry>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
