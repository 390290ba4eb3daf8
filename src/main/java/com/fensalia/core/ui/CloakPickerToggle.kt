/*
 * Click handler for a picker row. It clears the note first, then unticks, ticks, or refuses when
 * the tick set is full.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.HideList
import com.fensalia.core.data.SeenPeople

internal class CloakPickerToggle(
    private val isTicked: Boolean,
    private val entry: SeenPeople.Entry,
    private val note: androidx.compose.runtime.MutableState<String?>,
    private val ticked: androidx.compose.runtime.MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        note.value = null
        // Untick when already on; otherwise tick, at most 100 entries
        ticked.value = if (isTicked) ticked.value - entry.uid
        else if (ticked.value.size >= HideList.MANY_MAX) {
            // At the limit the set is reassigned unchanged and only the note changes; unticking
            // works at any size.
            note.value = "You can pick up to 100 at a time."; ticked.value
        } else ticked.value + entry.uid
    }
}
