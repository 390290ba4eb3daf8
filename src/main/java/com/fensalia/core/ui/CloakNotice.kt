package com.fensalia.core.ui

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * In-memory notice text about cloaking; null when there is nothing to show.
 */
object CloakNotice {
    val text = MutableStateFlow<String?>(null)
}
