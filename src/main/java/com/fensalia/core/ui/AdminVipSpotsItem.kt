/*
 * Lazy-list item that shows the VIP-spot admin section. It opens a tapped profile as a d_profile
 * target and routes the section's texts into the shared message line. Both callbacks are
 * remembered, the first keyed on onOpen.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AdminVipSpotsItem(
    private val onOpen: (String, String) -> Unit,
    private val messageState: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        VipSpotsAdmin(
            remember(onOpen) { { id: String -> onOpen("d_profile", id) } },
            remember { { text: String -> messageState.value = text } },
        )
    }
}
