package com.fensalia.mingle

import androidx.compose.runtime.MutableState

internal class PersonHiTextChange(private val textState: MutableState<String>) : (String) -> Unit {
    override fun invoke(
        value: String
    ) {
        // Keeps at most the first 200 characters of the input.
        textState.value = value.take(200)
    }
}
