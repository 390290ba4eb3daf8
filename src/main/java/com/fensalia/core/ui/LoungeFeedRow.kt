/*
 * Lazy-list item builder that looks up the post at the given index and draws it with
 * LoungePostCard. The index must be within items.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensalia.core.util.Lounge

// Renders the feed post at the given position.
internal class LoungeFeedRow(
    private val items: List<Lounge.Post>,
    private val model: LoungeModel,
    private val onOpenProfile: (String) -> Unit,
    private val onNotice: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        LoungePostCard(model, items[index], onOpenProfile, onNotice)
    }
}
