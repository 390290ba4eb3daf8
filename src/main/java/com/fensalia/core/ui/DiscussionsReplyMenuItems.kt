/*
 * Menu content for one reply, built from the card's shared flags. Each item closes the menu and
 * then either raises a dialog flag or shows a notice on the topic state.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.fensalia.core.util.Discussions
import com.fensalia.core.util.Lounge

/**
 * Content of the reply's dropdown menu: the own reply offers deletion when allowed, another
 * user's reply offers reporting and blocking.
 */
internal class DiscussionsReplyMenuItems(
    private val mine: Boolean,
    private val reply: Discussions.Reply,
    private val model: LoungeModel,
    private val menu: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
    private val topicState: TopicState,
    private val report: MutableState<Boolean>,
    private val confirmBlock: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        if (mine) {
            // When Discussions.canDelete refuses, an own reply gets no item at all and the menu is
            // empty.
            if (Discussions.canDelete(reply, model.me)) {
                // The remembered handler is created once; it only flips shared states, which it
                // reads at click time.
                DropdownMenuItem(
                    text = { Text("Delete") },
                    onClick = remember { { menu.value = false; confirmDelete.value = true } },
                )
            }
        } else {
            // Report first asks Lounge.reportBlocker with the current time; a non-null answer
            // becomes the notice, and the dialog stays shut.
            DropdownMenuItem(
                text = { Text("Report") },
                onClick = {
                    menu.value = false
                    // Reporting may be blocked; the reason is shown as a notice instead.
                    val issue =
                        Lounge.reportBlocker(
                            model.counters,
                            model.banUntil,
                            System.currentTimeMillis(),
                            model.today,
                            false,
                            true,
                        )
                    if (issue != null) {
                        topicState.notice = issue
                        // Returns from the click lambda only, which skips raising the report flag.
                        return@DropdownMenuItem
                    }
                    topicState.notice = null
                    report.value = true
                },
            )
            // Block only opens the confirmation; the block itself happens in DiscBlockDialog.
            DropdownMenuItem(
                text = { Text("Block") },
                onClick = remember { { menu.value = false; confirmBlock.value = true } },
            )
        }
    }
}
