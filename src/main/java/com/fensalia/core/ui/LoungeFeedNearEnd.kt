package com.fensalia.core.ui

import androidx.compose.foundation.lazy.LazyListState
import com.fensalia.core.util.Lounge

/**
 * True once the last visible item index is at least size - 2 of the posts.
 */
internal class LoungeFeedNearEnd(
    private val listState: LazyListState,
    private val posts: List<Lounge.Post>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        // Empty posts -> threshold -2: trivially satisfied.
        return lastVisible >= posts.size - 2
    }
}
