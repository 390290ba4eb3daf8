/*
 * Builds the cloak-mode UI: a menu button that opens it, the screen listing current cloaks, a
 * shared confirm dialog for uncloaking, and the email-cloaking dialog. The screen loads its rows
 * in an effect keyed on a retry counter, so bumping that counter reruns the load. This happens on
 * Try again or when a sheet reports an addition. Removal goes through a dialog chosen by row kind,
 * and on success the row is dropped from the local list by key rather than reloaded. Dialogs pass
 * their busy and error state holders to outside helpers that build the click handlers and button
 * labels, so those helpers can write the state the dialog draws from.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensalia.core.data.CloakNameCalls
import com.fensalia.core.data.CloakNameResult
import com.fensalia.core.data.CloakNameText
import com.fensalia.core.data.EmailLines
import com.fensalia.core.data.HideEmailCalls
import com.fensalia.core.data.HideEmailRepository
import com.fensalia.core.data.HideEmailResult
import com.fensalia.core.data.HideList
import com.fensalia.core.data.MyCloaks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope

// The menu entry for cloak mode: an outlined button with a short line
// explaining it underneath.
@Composable
fun CloakModeButton(onOpen: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        OutlinedButton(
            onClick = onOpen,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Decorative icon: a null contentDescription leaves the button's text as the only
            // thing accessibility services announce.
            Icon(
                Icons.Default.VisibilityOff,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.size(8.dp))
            Text("Cloak mode")
        }
        Text(
            "Hide your profile from people you pick. We never tell them.",
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray,
        )
    }
}

// Cloak mode: lists everyone you're cloaked from (picked people, emails and
// names) and lets you uncloak any of them after a confirm step. Adding by email
// or by name opens its own sheet.
@Composable
fun CloakModeScreen(app: String, onPick: () -> Unit, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Both call objects are remembered, so each is built once while the screen stays in
    // composition rather than on every recomposition.
    val hideCalls: HideEmailCalls = remember { HideEmailCalls.of(ctx) }
    val nameCalls: CloakNameCalls = remember { CloakNameCalls.of(ctx) }

    // Null means the list is still loading or the last load failed; loadFailed tells the two apart
    // and is checked first when drawing.
    var rows: List<MyCloaks.Row>? by remember { mutableStateOf(null) }
    var loadFailed by remember { mutableStateOf(false) }
    // Retry counter: the load effect is keyed on it, so each increment cancels any running load
    // and starts a new one.
    var loadTry by remember { mutableIntStateOf(0) }
    // Starts from whatever message was left in the shared CloakNotice holder; the effect below
    // clears that holder so the message is not shown again on a later visit, while this local copy
    // keeps it on screen now.
    var notice: String? by remember { mutableStateOf(CloakNotice.text.value) }
    var emailSheet by remember { mutableStateOf(false) }
    var nameSheet by remember { mutableStateOf(false) }
    var showAll by remember { mutableStateOf(false) }
    // The row waiting for the user to confirm uncloaking; a non-null value shows the matching
    // dialog drawn after the main column.
    var toRemove: MyCloaks.Row? by remember { mutableStateOf(null) }

    LaunchedEffect(Unit) { CloakNotice.text.value = null }
    LaunchedEffect(loadTry) {
        // Only the failure flag is reset here. Rows keep their last value, so a reload after an
        // addition keeps the old list visible until the new one arrives, while a retry after a
        // failure shows the spinner because rows were cleared.
        loadFailed = false
        try {
            // coroutineScope waits for all work the loader starts and rethrows a failure from any
            // of it here, so every load failure reaches the catch below.
            rows = coroutineScope(CloakModeLoadRows(nameCalls, app, hideCalls))
        } catch (e: CancellationException) {
            // Cancellation comes from loadTry changing or the screen leaving composition;
            // rethrowing it keeps that from being shown as a failed load.
            throw e
        } catch (e: Exception) {
            // A network problem is not the same as having no cloaks.
            loadFailed = true
            rows = null
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        ScreenTitle("Cloak mode", onBack)
        Text(HideList.screenText(app))

        Spacer(Modifier.height(10.dp))
        // Each of the three action buttons clears the notice first, so an old message never sits
        // beside the result of a new action.
        OutlinedButton(
            onClick = {
                notice = null
                onPick()
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(Icons.Default.VisibilityOff, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.size(8.dp))
            Text("Pick people from the crowd")
        }

        OutlinedButton(
            onClick = {
                notice = null
                if (!hideCalls.isSetUp) {
                    notice = "Not available yet. You can still cloak yourself from people you've seen in the app."
                } else {
                    emailSheet = true
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(Icons.Default.Email, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.size(8.dp))
            Text("Cloak by email")
        }

        OutlinedButton(
            onClick = {
                notice = null
                if (!nameCalls.isSetUp()) {
                    notice = "Not available yet. You can still cloak yourself from people you've seen in the app."
                } else {
                    nameSheet = true
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.size(8.dp))
            Text("Cloak a name")
        }

        Spacer(Modifier.height(6.dp))
        Text(
            "It's not a block: chats stay open. To stop someone messaging you, use Block.",
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray,
        )
        Text(
            "You can't search everyone by name. That keeps everyone safer.",
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray,
        )

        notice?.let { msg ->
            Text(
                msg,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(top = 6.dp),
            )
        }

        Spacer(Modifier.height(12.dp))
        Text("My cloaks", style = MaterialTheme.typography.titleMedium)

        // Copied to a local val because rows is a delegated state property and cannot be smart
        // cast; the null and emptiness checks below rely on this copy.
        val current = rows
        // Order matters: failure first, then loading (null), then a non-empty list, and only then
        // the empty-list message.
        when {
            loadFailed -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Couldn't load this list.",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = { loadTry++ }) { Text("Try again") }
            }

            current == null -> CircularProgressIndicator(
                modifier = Modifier.padding(8.dp),
            )

            current.isNotEmpty() -> {
                // A long list starts collapsed to its first five rows.
                val shown = if (showAll) current else current.take(MyCloaks.SHOWN_AT_FIRST)
                // Tapping Uncloak only records the row in toRemove; the actual removal waits for
                // the confirm dialog.
                for (row in shown) {
                    CloakRow(row, onUncloak = {
                        notice = null
                        toRemove = row
                    })
                    HorizontalDivider()
                }
                // The toggle appears only when rows exceed SHOWN_AT_FIRST; with exactly that many,
                // take() already shows every row, so no toggle is drawn.
                if (current.size > MyCloaks.SHOWN_AT_FIRST) {
                    TextButton(onClick = { showAll = !showAll }) {
                        // The expand label is built from the full row count, not from the number
                        // currently shown.
                        Text(if (showAll) "Show fewer" else HideList.showAll(current.size))
                    }
                }
            }

            else -> Text(
                "You haven't cloaked yourself from anyone.",
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray,
            )
        }

        Spacer(Modifier.height(24.dp))
    }

    // The row is captured in target so the smart cast to each kind holds inside the callbacks, and
    // so they keep referring to this row after toRemove is cleared.
    when (val target = toRemove) {
        // Person rows go to UnhideConfirmDialog with the person's uid and name. Email and name
        // rows go to UncloakDialog, whose work returns null for a Done result and the result's
        // text otherwise. All three success paths drop the row by key, set "Uncloaked." and clear
        // toRemove.
        null -> {}
        is MyCloaks.Row.Person -> UnhideConfirmDialog(
            target.person.uid,
            target.person.name,
            {
                // Drops the row locally by key instead of reloading; if rows is null at this
                // moment it stays null.
                rows = rows?.filterNot { it.key == target.key }
                notice = "Uncloaked."
                toRemove = null
            },
            { toRemove = null },
        )
        is MyCloaks.Row.Email -> UncloakDialog(
            title = HideList.removeTitle(target.typed),
            text = "If they use the app, they may be able to see you again.",
            work = {
                hideCalls.remove(target.entry).let { if (it is HideEmailResult.Done) null else it.text }
            },
            onDone = {
                rows = rows?.filterNot { it.key == target.key }
                notice = "Uncloaked."
                toRemove = null
            },
            onDismiss = { toRemove = null },
        )
        is MyCloaks.Row.Name -> UncloakDialog(
            title = CloakNameText.removeTitle(target.rule.name),
            text = "People with that name may be able to see you again.",
            work = {
                nameCalls.remove(target.rule.id).let { if (it is CloakNameResult.Done) null else it.text }
            },
            onDone = {
                rows = rows?.filterNot { it.key == target.key }
                notice = "Uncloaked."
                toRemove = null
            },
            onDismiss = { toRemove = null },
        )
    }

    // The sheet reports back with a message and whether anything was added. The sheet closes
    // either way, but only an addition bumps loadTry to reload the list.
    if (emailSheet) {
        CloakByEmailSheet(
            calls = hideCalls,
            onDone = { msg, added ->
                emailSheet = false
                notice = msg
                if (added) loadTry++
            },
            onDismiss = { emailSheet = false },
        )
    }

    if (nameSheet) {
        // Same contract as the email sheet, with the callbacks passed by position: done with
        // message and added flag, then dismiss.
        CloakNameSheet(
            app,
            nameCalls,
            { msg, added ->
                nameSheet = false
                notice = msg
                if (added) loadTry++
            },
            { nameSheet = false },
        )
    }
}

@Composable
private fun CloakRow(row: MyCloaks.Row, onUncloak: () -> Unit) {
    // Email rows with no stored address fall back to a generic title instead of showing nothing.
    val title = when (row) {
        is MyCloaks.Row.Person -> row.person.shownName
        is MyCloaks.Row.Email -> row.typed ?: "An email you added earlier"
        is MyCloaks.Row.Name -> CloakNameText.ruleLine(row.rule)
    }
    // Marks rows that have no real name or address to show, so their fallback title is drawn in
    // gray.
    val plain = when (row) {
        is MyCloaks.Row.Person -> row.person.name == null
        is MyCloaks.Row.Email -> row.typed == null
        is MyCloaks.Row.Name -> row.rule.name == null
    }
    // Each kind formats its own timestamp through its own text helper; an empty result hides the
    // line below.
    val byLine = when (row) {
        is MyCloaks.Row.Person ->
            HideList.hiddenWhen(row.person.at)
        is MyCloaks.Row.Email ->
            HideList.byEmailLine(row.at)
        is MyCloaks.Row.Name ->
            CloakNameText.byNameLine(row.rule.at)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                fontWeight = FontWeight.SemiBold,
                color = if (plain) Color.Gray else Color.Unspecified,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // When this cloak was added.
            if (byLine.isNotEmpty()) {
                Text(byLine, style = MaterialTheme.typography.labelSmall, color = Color.Gray)
            }
        }
        TextButton(onClick = onUncloak) { Text("Uncloak") }
    }
}

// The confirm dialog shared by email and name removal: the removal call is
// passed in, and its error shows inside the dialog.
@Composable
private fun UncloakDialog(
    title: String,
    text: String,
    work: suspend () -> String?,
    onDone: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Any coroutine started in this scope is cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // Kept as MutableState holders because the confirm handler and label builder receive the
    // holders themselves and can read or write them; busy and dialogError below only read them for
    // drawing.
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState: MutableState<String?> = remember { mutableStateOf(null) }
    val dialogError by errorState
    // Outside taps are ignored while busy and Cancel is disabled then too, so neither can close
    // the dialog mid-removal.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(title) },
        text = {
            Column {
                Text(text)
                // An error text from the removal stays inside the dialog under the body text, so
                // the user can retry or cancel.
                dialogError?.let {
                    Text(
                        it,
                        color = Danger,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy,
                onClick = CloakModeUncloakConfirm(scope, busyState, errorState, work, onDone),
                content = { CloakModeUncloakLabel(busyState)(this) },
            )
        },
        dismissButton = {
            TextButton(enabled = !busy, onClick = onDismiss) {
                Text("Cancel")
            }
        },
    )
}

// A dialog to cloak people by the email addresses they sign in with.
@Composable
private fun CloakByEmailSheet(
    calls: HideEmailCalls,
    onDone: (message: String, refresh: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Like UncloakDialog, this scope ends with the dialog, cancelling whatever was started in it.
    val scope = rememberCoroutineScope()
    var beta: Boolean? by remember { mutableStateOf(null) } // null until checked
    // The typed text is held as a state holder so the remembered change handler can update it.
    val typedState = remember { mutableStateOf("") }
    val typed by typedState
    val errorState: MutableState<String?> = remember { mutableStateOf(null) } // shown under the field
    val emailError by errorState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState

    // Checks whether email cloaking is switched on before the sheet shows.
    LaunchedEffect(Unit) {
        try {
            // A fresh HideEmailRepository is asked directly, separate from the calls object passed
            // in.
            beta = HideEmailRepository().switchOn()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed check closes the sheet through onDone with the no-connection text and
            // refresh false, so the screen shows the message and does not reload.
            onDone(HideEmailResult.NoConnection().text, false)
            // Returning here skips the switch-off check below, since beta is still null after a
            // failure.
            return@LaunchedEffect
        }
        if (beta == false) onDone("Not available yet. You can still cloak yourself from people you've seen in the app.", false)
    }
    // Nothing is drawn while the check runs or after it fails or reports off. The effect above
    // stays active because it is called before this early return.
    if (beta != true) return

    // Parsed again on every recomposition from the current text; its problems feed the messages
    // below and its ok flag gates the confirm button.
    val parsed = EmailLines.parse(typed)
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text("Cloak users by email") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "Type the email addresses they use to sign in with Google (like a Gmail address), one per line, up to 10. If they use MingleMoon or Friends now, or join later, they won't see your profile.",
                )
                Spacer(Modifier.height(6.dp))
                Text("We never tell them. We also never tell you whether they use the app, so nobody can use this to check on someone.")
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = typed,
                    onValueChange = remember { CloakByEmailTextChange(typedState, errorState) },
                    label = { Text("Email addresses") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    maxLines = 10,
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Every parse problem gets its own line. This is separate from emailError below,
                // which comes from the error holder that the helpers write.
                parsed.problems.forEach { p ->
                    Text(
                        p,
                        style = MaterialTheme.typography.bodySmall,
                        color = Danger,
                    )
                }
                emailError?.let { e ->
                    Text(e, style = MaterialTheme.typography.bodySmall, color = Danger)
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    "We keep only a scrambled code made from the address, not the address. The address itself stays on this phone, so you can see who you added.",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray,
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = parsed.ok && !busy,
                onClick = CloakByEmailConfirm(scope, busyState, errorState, calls, parsed, onDone),
                content = { CloakByEmailLabel(busyState)(this) },
            )
        },
        dismissButton = {
            TextButton(enabled = !busy, onClick = onDismiss) { Text("Cancel") }
        },
    )
}
