package com.fensalia.core.ui

import com.fensalia.core.util.Lounge

internal object LoungeScreenLoungeFeedClosure5x1x2 : (Lounge.Post) -> Any {
    override fun invoke(post: Lounge.Post) = post.id
}
