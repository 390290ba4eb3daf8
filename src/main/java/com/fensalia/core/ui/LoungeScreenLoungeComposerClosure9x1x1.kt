package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

/**
 * Cancels the first post confirmation.
 */
internal class LoungeScreenLoungeComposerClosure9x1x1(
    private val confirmFirst: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmFirst.value = false
    }
}
