/*
 * Item content for the request section of the chats list: each index becomes a full-width card
 * with 4dp vertical padding, whose body is ChatsTabRequestCardContent.
 */
package com.fensalia.mingle

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** Request rows in the chats list, each shown in a card. */
class ChatsTabRequestRow(
    private val items: List<HiRequest>,
    private val nav: (String) -> Unit,
    private val scope: CoroutineScope,
    private val repo: MingleRepository,
    private val reload: MutableIntState,
    private val error: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, i: Int) {
        // The index must lie within items; an out-of-range index throws.
        val r = items[i]
        // A new ChatsTabRequestCardContent is built on every recomposition and invoked at once
        // with the card's ColumnScope; all dependencies pass straight through, with repo becoming
        // the repository.
        Card(
            Modifier.fillMaxWidth().padding(vertical = 4.dp),
            content = { ChatsTabRequestCardContent(r, nav, scope, repo, reload, error)(this) },
        )
    }
}
