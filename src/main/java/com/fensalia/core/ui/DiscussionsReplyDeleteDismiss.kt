package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

/** Closes the delete confirmation: `{ confirmDelete = false }`. */
internal class DiscussionsReplyDeleteDismiss(
    private val confirmDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
    }
}
