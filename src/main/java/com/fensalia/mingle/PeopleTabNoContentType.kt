package com.fensalia.mingle

// Default content type for list items: none.
object PeopleTabNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
