/*
 * Renders the hangout at index i as a ChatRow with no avatar, whose click opens group/id through
 * ChatsTabGroupOpen.
 */
package com.fensalia.mingle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensalia.core.util.TimeText

/** Hangout conversation rows; unread when the last message came from someone else. */
class ChatsTabGroupRow(
    private val hangouts: List<Hangout>,
    private val me: String,
    private val nav: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, i: Int) {
        val h = hangouts[i]
        // A blank last text falls back to the start time text; a null lastFrom, or one equal to
        // me, shows the row as read.
        ChatRow(
            null,
            name = h.title,
            preview = h.lastText.ifBlank { TimeText.whenText(h.startsAt) },
            at = h.lastAt,
            unread = h.lastFrom != null && h.lastFrom != me,
            onClick = ChatsTabGroupOpen(nav, h),
        )
    }
}
