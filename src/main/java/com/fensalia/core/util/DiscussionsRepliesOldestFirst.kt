/*
 * Ascending createdAt; a reply without createdAt counts as Long.MAX_VALUE, so it sorts last.
 */
package com.fensalia.core.util

class DiscussionsRepliesOldestFirst : Comparator<Discussions.Reply> {
    override fun compare(a: Discussions.Reply, b: Discussions.Reply): Int =
        compareValues(a.createdAt ?: Long.MAX_VALUE, b.createdAt ?: Long.MAX_VALUE)
}
