package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class LoungeScreenLoungePostCardClosure2x1x1x3x2x1(private val menu: MutableState<Boolean>) : () -> Unit { override fun invoke() { menu.value = false } }
