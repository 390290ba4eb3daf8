package com.fensalia.core.ui

import com.fensalia.core.data.BlockRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler of the block confirmation: dismisses the dialog first, then blocks the user in
 * [scope] and shows a notice when blocking fails.
 */
internal class DiscussionsBlockConfirm(
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val uid: String,
    private val name: String,
    private val model: LoungeModel,
    private val onNotice: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        scope.launch {
            runCatching {
                BlockRepository().block(uid, name, model.edition.ed)
                model.blocked = model.blocked + uid
                // A failing follow-up does not count as a failed block.
                runCatching { model.edition.afterBlock(uid) }
            }.onFailure { onNotice("Couldn't block. Please try again.") }
        }
    }
}
