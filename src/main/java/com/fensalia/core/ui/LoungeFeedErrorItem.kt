/*
 * Renders a fixed error message as a lazy-list item, padded by 8 dp and coloured Danger.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shows a feed error inline. */
internal class LoungeFeedErrorItem(private val errorText: String) {
    /**
     * The LazyItemScope parameter is unused; it only matches a lazy item's content shape.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            errorText,
            Modifier.padding(8.dp),
            color = Danger,
        )
    }
}
