/*
 * Lazy-list item that shows the web takedown queue and routes its texts into the admin screen's
 * shared message line through a remembered callback.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AdminWebTakedownsItem(
    private val messageState: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        WebTakedowns(remember { { text: String -> messageState.value = text } })
    }
}
