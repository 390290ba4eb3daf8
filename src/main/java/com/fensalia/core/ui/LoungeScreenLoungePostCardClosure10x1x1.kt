package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class LoungeScreenLoungePostCardClosure10x1x1(private val confirmDelete: MutableState<Boolean>) : () -> Unit { override fun invoke() { confirmDelete.value = false } }
