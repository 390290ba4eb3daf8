package com.fensalia.core.util

class DiscussionsOrderInlinedThenByDescendingClosure(
    private val thenByDescending: Comparator<Discussions.Topic>,
) : Comparator<Discussions.Topic> {
    override fun compare(a: Discussions.Topic, b: Discussions.Topic): Int =
        thenByDescending.compare(a, b).takeIf { it != 0 }
            ?: compareValues(b.lastAt ?: Long.MAX_VALUE, a.lastAt ?: Long.MAX_VALUE)
}
