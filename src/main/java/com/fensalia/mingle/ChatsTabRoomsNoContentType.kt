package com.fensalia.mingle

/** Content type of every hangout row: none. */
object ChatsTabRoomsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
