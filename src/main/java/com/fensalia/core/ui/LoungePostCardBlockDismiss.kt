package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

/** Dismisses the "Block" confirmation without blocking. */
internal class LoungePostCardBlockDismiss(private val confirmBlock: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    confirmBlock.value = false
  }
}
