/*
 * Opens a post's overflow menu by setting the flag its DropdownMenu reads.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class LoungePostCardMenuOpen(private val menu: MutableState<Boolean>) : () -> Unit { override fun invoke() { menu.value = true } }
