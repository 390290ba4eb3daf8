/*
 * Shows the people the user has blocked in the given app and lets them unblock one at a time. A
 * LaunchedEffect keyed on an attempt counter loads the list through BlockRepository. If that load
 * fails, a Retry row bumps the counter to load again. Pressing Unblock stores that person in
 * confirm, which opens the dialog. Confirming runs the unblock in the composable's coroutine
 * scope, removes the person from the local list on success or sets an error message on failure,
 * and then closes the dialog. Both calls rethrow cancellation, so leaving the screen stops the
 * work instead of showing an error.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.fensalia.core.data.BlockList
import com.fensalia.core.data.BlockRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/** How many blocked people are listed before "Show all". */
private const val SHOWN_AT_FIRST = 5

/**
 * The "who I blocked" list, with Unblock behind a confirm dialog.
 */
@Composable
fun BlockedPeopleSection(app: String) {
    val scope = rememberCoroutineScope()
    // Null means the list is still loading or the load failed; an empty list means it loaded and
    // nobody is blocked.
    var people by remember { mutableStateOf<List<BlockList.Person>?>(null) }
    var loadError by remember { mutableStateOf(false) }
    // Status text under the list; cleared when an Unblock is pressed or confirmed, set to the
    // unblock error on failure.
    var message by remember { mutableStateOf<String?>(null) }
    // The person awaiting confirmation; while it is non-null the dialog stays open.
    var confirm by remember { mutableStateOf<BlockList.Person?>(null) }
    // True while an unblock call runs; it disables both dialog buttons and blocks dismissing the
    // dialog from outside.
    var unblocking by remember { mutableStateOf(false) }
    var showAll by remember { mutableStateOf(false) }
    // Used only as the effect key, so each increment reruns the load.
    var attempt by remember { mutableIntStateOf(0) }

    LaunchedEffect(attempt) {
        loadError = false
        // On failure, people is reset to null, so after Retry clears loadError the spinner shows
        // until the new result arrives.
        try { people = BlockRepository().blockedPeople(app) } catch (c: CancellationException) { throw c } catch (t: Exception) { loadError = true; people = null }
    }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Blocked people", style = MaterialTheme.typography.titleMedium)
        // Order matters: the error row wins over the spinner, and the null check comes before the
        // empty check.
        when {
            loadError -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Couldn't load who you blocked.", Modifier.weight(1f), color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { attempt += 1 }) { Text("Retry") }
            }
            people == null -> CircularProgressIndicator(Modifier.padding(8.dp))
            people.isNullOrEmpty() -> Text("You haven't blocked anyone.", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            else -> {
                // Not null here, because the branches above already handled null.
                val all = people!!
                val shown = if (showAll) all else all.take(SHOWN_AT_FIRST)
                shown.forEach { p ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            // Entries with no name still show shownName, but in gray.
                            Text(p.shownName, color = if (p.name == null) Color.Gray else Color.Unspecified, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            val blockedWhen = BlockList.blockedWhen(p.at)
                            // The date line is left out when blockedWhen returns an empty string.
                            if (blockedWhen.isNotEmpty()) Text(blockedWhen, color = Color.Gray, style = MaterialTheme.typography.labelSmall)
                        }
                        TextButton(
                            onClick = { message = null; confirm = p },
                        ) { Text("Unblock") }
                    }
                    HorizontalDivider()
                }
                // With 7 people, 5 rows show with "Show all 7"; tapping shows all 7 and "Show
                // fewer". With exactly 5, no toggle appears.
                if (all.size > SHOWN_AT_FIRST) {
                    TextButton(onClick = { showAll = !showAll }) { Text(if (showAll) "Show fewer" else "Show all ${all.size}") }
                }
            }
        }
        // Stays visible after the dialog closes, so an unblock failure remains on screen.
        if (message != null) Text(message!!, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
    }

    confirm?.let { p ->
        AlertDialog(
            onDismissRequest = { if (!unblocking) confirm = null },
            title = { Text(BlockList.confirmTitle(p)) },
            text = { Text(BlockList.CONFIRM_TEXT) },
            confirmButton = {
                TextButton(
                    onClick = {
                        unblocking = true
                        message = null
                        scope.launch {
                            // On success, the person is removed from the local list without a
                            // reload; on failure, the list is left unchanged.
                            try { BlockRepository().unblock(p.uid); people = people?.filterNot { it.uid == p.uid } } catch (c: CancellationException) { throw c } catch (_: Exception) { message = BlockList.UNBLOCK_ERROR }
                            // Runs after both success and failure, so the dialog always closes
                            // once the call ends.
                            unblocking = false; confirm = null
                        }
                    },
                    enabled = !unblocking,
                ) { Text(if (unblocking) "Unblocking…" else "Unblock") }
            },
            dismissButton = { TextButton(onClick = { confirm = null }, enabled = !unblocking) { Text("Cancel") } },
        )
    }
}
