/*
 * Screen for cloaking from several people at once. It lists the people this device has recorded
 * for the app, filters them by the search text and marks those already hidden, and unhidden people
 * can be ticked. Ticked uids live in one set shared with every row. The button opens
 * CloakManyDialog, whose confirm handler hides the whole batch and, on success, posts a notice and
 * leaves the screen.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.data.CloakPickerText
import com.fensalia.core.data.HideList
import com.fensalia.core.data.HideRepository
import com.fensalia.core.data.SeenPeople
import com.fensalia.core.data.SeenPeopleStore

/** Cloak me from people I've seen: tick them in the list this phone keeps, then confirm. */
@Composable
fun CloakPicker(app: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Read once when the screen enters composition and kept for its lifetime; only entries for
    // this app are kept.
    val seen = remember { SeenPeopleStore.list(context, GoogleSignIn.uid()).filter { it.app == app } }
    val cloakedState = remember { mutableStateOf<Set<String>>(emptySet()) }
    val tickedState = remember { mutableStateOf<Set<String>>(emptySet()) }
    val noteState = remember { mutableStateOf<String?>(null) }
    var typed by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf(false) }
    // One timestamp serves every seen line, so those lines don't shift between recompositions.
    val now = remember { System.currentTimeMillis() }

    // Runs once. A failed fetch leaves an empty set, so no row shows as cloaked and every row
    // stays tickable.
    LaunchedEffect(Unit) { cloakedState.value = runCatching { HideRepository().iHidIds() }.getOrDefault(emptySet()) }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        ScreenTitle(CloakPickerText.TITLE, onBack)
        OutlinedTextField(
            value = typed, onValueChange = { typed = it }, label = { Text(CloakPickerText.SEARCH) },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
        )
        Text(CloakPickerText.SEARCH_NOTE, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
        noteState.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // Recomputed from the typed text on each recomposition. The tick set is not narrowed, so
        // people ticked before a search stay ticked while out of view.
        val shown = SeenPeople.search(seen, typed)
        if (seen.isEmpty()) Text(CloakPickerText.empty(app), Modifier.padding(vertical = 12.dp), color = Color.Gray)
        LazyColumn(Modifier.weight(1f)) {
            // Rows are keyed by uid, so a row keeps its identity when the search drops or reorders
            // others.
            items(
                shown.size,
                key = CloakPickerKeyAt(CloakPickerEntryKey, shown),
            ) { CloakPickerRow(shown, cloakedState, tickedState, noteState, now)(this, it) }
        }
        // Enabled only with at least one tick; the label carries the tick count.
        Button(
            onClick = { confirm = true }, enabled = tickedState.value.isNotEmpty(), modifier = Modifier.fillMaxWidth(),
        ) { Text(CloakPickerText.button(tickedState.value.size)) }
    }

    if (confirm) {
        // The dialog gets ticked people from the full seen list, not the filtered one, so ticks
        // hidden by the search are still cloaked. The notice reads "Cloaked." for one tick and
        // "Cloaked from 3 people." for three.
        CloakManyDialog(
            seen.filter { it.uid in tickedState.value }, app,
            onCloaked = {
                CloakNotice.text.value = if (tickedState.value.size == 1) "Cloaked." else "Cloaked from ${tickedState.value.size} people."
                confirm = false
                onBack()
            },
            onDismiss = { confirm = false },
        )
    }
}

/** Confirms cloaking me from [people] at once. */
@Composable
fun CloakManyDialog(people: List<SeenPeople.Entry>, app: String, onCloaked: () -> Unit, onDismiss: () -> Unit) {
    // This scope is tied to the dialog; the confirm handler launches the hide request in it.
    val scope = rememberCoroutineScope()
    val workingState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // Outside taps and back are ignored while the request runs, and Cancel is disabled then too.
    // The confirm handler is remembered once, so it keeps the people, app and onCloaked given at
    // first composition.
    AlertDialog(
        onDismissRequest = { if (!workingState.value) onDismiss() },
        title = { Text(CloakPickerText.confirmTitle(people.map { it.name })) },
        text = {
            Column {
                Text(HideList.confirmText(app, inChat = false))
                errorState.value?.let { Text(it, color = Danger) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = remember { CloakPickerConfirm(scope, workingState, errorState, people, app, onCloaked) },
                enabled = !workingState.value,
            ) { CloakPickerConfirmLabel(workingState)(this) }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !workingState.value) { Text("Cancel") } },
    )
}
