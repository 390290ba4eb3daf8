/*
 * Row content for the picker list, called with an index into the filtered entries. It reads the
 * shared cloaked and ticked id sets, so a change to either set recomposes the rows that read it.
 * Clicks go to a CloakPickerToggle, and the note state is passed through so the toggle can report
 * reaching the limit.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.fensalia.core.data.SeenPeople

/**
 * Lazy-item content for the cloak picker: one row per seen person, showing
 * either a "Cloaked" label or a checkbox, followed by the name and the
 * last-seen line.
 */
class CloakPickerRow(
    private val items: List<SeenPeople.Entry>,
    private val cloaked: MutableState<Set<String>>,
    private val ticked: MutableState<Set<String>>,
    private val note: MutableState<String?>,
    private val now: Long,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // Cloaked wins in the display: a cloaked row shows the label even if its uid is in the
        // ticked set.
        val isCloaked = cloaked.value.contains(entry.uid)
        val isTicked = ticked.value.contains(entry.uid)
        // Rebuilt when the tick state or entry changes, because the toggle fixes isTicked at
        // creation to choose between untick and tick.
        val onClick = remember(isTicked, entry) {
            CloakPickerToggle(isTicked, entry, note, ticked)
        }
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(enabled = !isCloaked, onClick = onClick)
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (isCloaked) {
                // The label and the checkbox share the 56 dp width so names line up in both cases.
                Text(
                    "Cloaked", color = Color.Gray,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.width(56.dp),
                )
            } else {
                // Read-only checkbox; the whole row handles the click.
                Checkbox(
                    checked = isTicked, onCheckedChange = null,
                    modifier = Modifier.width(56.dp),
                )
            }
            // Takes the remaining width, so a long name is ellipsized instead of pushing the row
            // wider.
            Column(
                Modifier.weight(1f),
                Arrangement.Top,
                Alignment.Start,
            ) {
                Text(
                    entry.name, fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    SeenPeople.seenLine(entry, now), color = Color.Gray,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // A divider follows every row, the last one included.
        HorizontalDivider()
    }
}
