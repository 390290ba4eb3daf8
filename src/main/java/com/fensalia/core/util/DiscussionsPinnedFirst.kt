/*
 * Compares b against a, reversing Boolean order, so pinned topics sort before unpinned ones.
 */
package com.fensalia.core.util

class DiscussionsPinnedFirst : Comparator<Discussions.Topic> {
    // false (0) < true (1): pinned first.
    override fun compare(a: Discussions.Topic, b: Discussions.Topic): Int =
        compareValues(b.pinned, a.pinned)
}
