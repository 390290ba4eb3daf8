/*
 * Uses each post's id as its item key in the lazy feed.
 */
package com.fensalia.core.ui

import com.fensalia.core.util.Lounge

internal object LoungeFeedPostKey : (Lounge.Post) -> Any {
    override fun invoke(post: Lounge.Post) = post.id
}
