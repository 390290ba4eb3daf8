package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Creates the initial saved-open state, holding no value. */
internal object DiscussionsSavedOpenInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
