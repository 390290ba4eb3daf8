/*
 * Passes the post's author id, post.from, to the profile callback when the author's name is
 * tapped.
 */
package com.fensalia.core.ui

import com.fensalia.core.util.Lounge

internal class LoungePostCardOpenAuthor(
    private val onOpenProfile: (String) -> Unit,
    private val post: Lounge.Post,
) : () -> Unit {
    override fun invoke() {
        (onOpenProfile)(post.from)
    }
}
