/*
 * Closes the first-post prompt only; loungeFirstPostSeen stays unset and nothing is posted.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

/**
 * Cancels the first post confirmation.
 */
internal class LoungeComposerFirstPostDismiss(
    private val confirmFirst: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmFirst.value = false
    }
}
