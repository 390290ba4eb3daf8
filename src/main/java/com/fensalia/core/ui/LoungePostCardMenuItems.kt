/*
 * Fills a post card's DropdownMenu from the card's shared state flags. Each item first closes the
 * menu. It then either raises a flag that LoungePostCard turns into a dialog, or sends a message
 * through onNotice in place of that dialog.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fensalia.core.util.Lounge

// Entries of a post's overflow menu: delete for own posts, report and block for others.
internal class LoungePostCardMenuItems(
    private val mine: Boolean,
    private val post: Lounge.Post,
    private val model: LoungeModel,
    private val onNotice: (String) -> Unit,
    private val menu: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
    private val report: MutableState<Boolean>,
    private val confirmBlock: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        if (this.mine) {
            DropdownMenuItem(
                text = { Text("Delete") },
                onClick = {
                    menu.value = false
                    if (Lounge.canDelete(post, model.me)) {
                        // This only raises the flag; the delete itself runs in
                        // LoungePostCardDeleteConfirm once the user agrees.
                        confirmDelete.value = true
                    } else {
                        // Lounge.canDelete refused, so a notice is shown in place of the
                        // confirmation.
                        onNotice("This post is being reviewed and can't be deleted right now.")
                    }
                },
            )
        } else {
            // A non-null result from Lounge.reportBlocker is a message shown instead of the report
            // dialog; null lets report.value open it.
            DropdownMenuItem(
                text = { Text("Report") },
                onClick = {
                    menu.value = false
                    Lounge.reportBlocker(model.counters, model.banUntil, System.currentTimeMillis(), model.today, false)?.let { onNotice(it); return@DropdownMenuItem }
                    report.value = true
                },
            )
            // Block only raises its confirmation flag; the remembered lambda keeps one click
            // handler across recompositions.
            DropdownMenuItem(
                text = { Text("Block") },
                onClick = remember {
                    {
                        menu.value = false
                        confirmBlock.value = true
                    }
                },
            )
        }
    }
}
