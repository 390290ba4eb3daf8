/*
 * Closes a post's delete confirmation by clearing its shared flag; nothing is deleted.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class LoungePostCardDeleteDismiss(private val confirmDelete: MutableState<Boolean>) : () -> Unit { override fun invoke() { confirmDelete.value = false } }
