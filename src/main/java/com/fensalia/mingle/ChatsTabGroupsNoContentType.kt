package com.fensalia.mingle

/** Content type of every hangout row: none. */
object ChatsTabGroupsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
