/*
 * Closes a post's overflow menu by setting its shared flag to false.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class LoungePostCardMenuDismiss(private val menu: MutableState<Boolean>) : () -> Unit { override fun invoke() { menu.value = false } }
