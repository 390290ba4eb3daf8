/*
 * Adapts a per-entry content-type function to the index-based form lazy lists take, looking the
 * entry up in items.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.SeenPeople

class CloakPickerContentTypeAt(
    private val contentType: (SeenPeople.Entry) -> Any?,
    private val items: List<SeenPeople.Entry>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
