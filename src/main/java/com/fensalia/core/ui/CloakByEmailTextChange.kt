/*
 * Input handler for the address field that stores the typed text.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

// Typing clears any stale error message.
internal class CloakByEmailTextChange(
    private val typed: MutableState<String>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Input is cut to its first 3000 characters, so a 5000-character paste keeps 3000.
        typed.value = input.take(3000); error.value = null
    }
}
