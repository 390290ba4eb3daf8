/*
 * Gives every request row a null content type, whatever the item is.
 */
package com.fensalia.mingle

object ChatsTabRequestsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
