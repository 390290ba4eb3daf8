package com.fensalia.mingle

/** Content type of every chat row: none. */
object ChatsTabRoomsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
