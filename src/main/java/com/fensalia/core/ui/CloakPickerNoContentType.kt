/*
 * Gives null for every item, so all items share one content type.
 */
package com.fensalia.core.ui

object CloakPickerNoContentType : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
