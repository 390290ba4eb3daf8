package com.fensalia.core.ui

import com.fensalia.core.data.SeenPeople

internal class CloakPickerCloakPickerClosure2x2x2x1x1(
    private val on: Boolean,
    private val e: SeenPeople.Entry,
    private val note: androidx.compose.runtime.MutableState<String?>,
    private val ticked: androidx.compose.runtime.MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        note.value = null
        // Untick when already on; otherwise tick, at most 100 entries
        ticked.value = if (on) ticked.value - e.uid
        else if (ticked.value.size >= 100) {
            note.value = "You can pick up to 100 at a time."; ticked.value
        } else ticked.value + e.uid
    }
}
