package com.fensalia.mingle

object ChatsTabRequestsNoContentType : (Any?) -> Any? {
    override fun invoke(o: Any?): Void? {
        return null
    }
}
