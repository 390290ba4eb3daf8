/*
 * Closes the politics prompt only; unlike LoungeComposerPostAnyway, it neither checks further
 * steps nor posts.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

/**
 * Dismisses the politics confirmation.
 */
internal class LoungeComposerPoliticsDismiss(
    private val confirmPolitics: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmPolitics.value = false
    }
}
