package com.fensalia.core.ui

import com.fensalia.core.util.Lounge

internal class LoungeScreenLoungePostCardClosure2x1x1x1x1(
    private val onOpenProfile: (String) -> Unit,
    private val post: Lounge.Post,
) : () -> Unit {
    override fun invoke() {
        (onOpenProfile)(post.from)
    }
}
