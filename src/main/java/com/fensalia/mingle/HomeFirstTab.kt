/*
 * Each call creates a fresh tab state starting at index 0, the people tab.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object HomeFirstTab : () -> MutableIntState {
    override operator fun invoke(): MutableIntState = mutableIntStateOf(0)
}
