/*
 * Uses previous first, and only on a tie orders by lastAt descending, where a missing lastAt
 * counts as newest and sorts first.
 */
package com.fensalia.core.util

class DiscussionsThenLatestActivity(
    private val previous: Comparator<Discussions.Topic>,
) : Comparator<Discussions.Topic> {
    override fun compare(a: Discussions.Topic, b: Discussions.Topic): Int =
        previous.compare(a, b).takeIf { it != 0 }
            ?: compareValues(b.lastAt ?: Long.MAX_VALUE, a.lastAt ?: Long.MAX_VALUE)
}
