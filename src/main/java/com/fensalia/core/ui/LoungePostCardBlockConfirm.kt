package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.BlockRepository
import com.fensalia.core.util.Lounge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm action for the "Block" confirmation: dismiss it, then block the post's author. The block
 *  is only added locally once the repository write succeeded; a failure shows a retry notice and a
 *  failing afterBlock hook is ignored. */
internal class LoungePostCardBlockConfirm(
  private val scope: CoroutineScope,
  private val confirmBlock: MutableState<Boolean>,
  private val post: Lounge.Post,
  private val model: LoungeModel,
  private val onNotice: (String) -> Unit,
) : () -> Unit {
  override fun invoke() {
    confirmBlock.value = false
    scope.launch {
      val blocked = runCatching {
        BlockRepository().block(post.from, post.name, model.edition.ed)
        model.blocked = model.blocked + post.from
      }
      if (blocked.isFailure) {
        onNotice("Couldn't block. Please try again.")
        return@launch
      }
      runCatching { model.edition.afterBlock(post.from) }
    }
  }
}
