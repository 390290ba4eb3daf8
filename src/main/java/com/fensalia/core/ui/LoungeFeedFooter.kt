/*
 * Renders the last item of the lounge feed. It shows a spinner while older posts load, a load-more
 * button when the page step asks for one, or an end note when the step is END and posts exist.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensalia.core.util.Lounge

internal class LoungeFeedFooter(
    private val model: LoungeModel,
    private val posts: List<Lounge.Post>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
            // Branches are checked in order, so a running load hides the button and the end note
            // whatever the step.
            when {
                model.loadingOlder -> CircularProgressIndicator(Modifier.size(24.dp))
                model.step == Lounge.PageStep.LOAD_MORE_BUTTON -> {
                    // Passes true to loadOlder, as LoungeFeedLoadOlder does for scroll-triggered
                    // loads.
                    OutlinedButton(onClick = { model.loadOlder(true) }) {
                        Text("Load more")
                    }
                }
                // With an empty post list the END note is skipped and the footer stays blank.
                model.step == Lounge.PageStep.END && posts.isNotEmpty() -> Text(
                    "That's everything from the last 30 days.",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray,
                )
                else -> {}
            }
        }
    }
}
