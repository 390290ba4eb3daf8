package com.fensalia.mingle

// Default content type for list items: none.
object PeopleTabNoContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
