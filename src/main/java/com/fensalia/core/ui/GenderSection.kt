package com.fensalia.core.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.fensalia.core.util.GenderWords

/**
 * The optional «More about my gender» section: a picker plus an opt-in toggle.
 *
 * App-aware:
 *  - Dating ([app] != "mingle"): pick the identity word you want shown. Once the group is
 *    locked, every option is still listed, but those outside your group are disabled and
 *    a note explains each of them; otherwise a short hint for the current pick is shown.
 *  - Mingle: word/identity only, nothing disabled.
 *
 * The menu always starts with a clearing entry, and the "Show on my profile" toggle is
 * only enabled once a word is set.
 */
@Composable
fun GenderIdentitySection(
    app: String,
    code: String?,
    show: Boolean,
    group: String,
    groupLocked: Boolean,
    onChange: (String?, Boolean) -> Unit,
) {
    val isDating = app != "mingle"
    var menuOpen by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxWidth()) {
        Text(
            if (isDating) "More about my gender (optional)" else "My gender (optional)",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            if (isDating)
                "Only if you want to. It's never used to hide you from anyone, and nobody can filter by it."
            else
                "Only if you want to. Friends never matches or filters by gender.",
            color = Color.Gray,
            style = MaterialTheme.typography.bodySmall,
        )

        // The picker.
        Box(Modifier.padding(top = 4.dp)) {
            OutlinedButton(onClick = { menuOpen = true }) {
                Text((GenderWords.words(code) ?: "Not set") + "  ▾")
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(
                    text = {
                        Text("Not set / Clear", color = MaterialTheme.colorScheme.error)
                    },
                    onClick = {
                        onChange(null, false)
                        menuOpen = false
                    },
                )
                GenderWords.codesFor(app).forEach { c ->
                    // Dating with a locked group: every option is listed, but only words
                    // that fit the group can be chosen; the notes below explain the rest.
                    // Mingle words are free (nothing disabled).
                    val selectable =
                        !isDating || !groupLocked || GenderWords.fits(c, group)
                    DropdownMenuItem(
                        text = { Text(GenderWords.words(c) ?: c) },
                        enabled = selectable,
                        onClick = {
                            onChange(c, show)
                            menuOpen = false
                        },
                    )
                }
            }
        }

        if (isDating) {
            if (!groupLocked) {
                // Group not placed yet: a short hint for the current pick, if there is one.
                GenderWords.pickNote(code)?.let { note ->
                    Text(note, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
            } else {
                // Group placed: one note for each word that doesn't fit it.
                GenderWords.GROUP_OF.keys
                    .filter { !GenderWords.fits(it, group) }
                    .forEach { word ->
                        Text(
                            GenderWords.groupMismatch(word, group),
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
            }
        }

        // Opt-in toggle, enabled only once a word is set, with a line saying what it means.
        Row(
            Modifier
                .fillMaxWidth()
                .toggleable(
                    value = show,
                    enabled = code != null,
                    role = Role.Checkbox,
                    onValueChange = { onChange(code, it) },
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(
                checked = show && code != null,
                onCheckedChange = null,
                enabled = code != null,
            )
            Spacer(Modifier.width(8.dp))
            Text("Show on my profile")
        }
        if (code != null) {
            Text(
                if (show) GenderWords.shownAs(code)
                else "Not shown on your profile. It stays on this phone only.",
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
