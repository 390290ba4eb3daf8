package com.fensalia.core.ui

import com.fensalia.core.util.Discussions

/** Opens the profile of the reply's author. */
internal class DiscussionsReplyOpenAuthor(
    private val onOpenProfile: (String) -> Unit,
    private val reply: Discussions.Reply,
) : () -> Unit {
    override fun invoke() {
        onOpenProfile(reply.from)
    }
}
