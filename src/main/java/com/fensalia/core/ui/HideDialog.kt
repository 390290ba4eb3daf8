/*
 * Two confirmation dialogs and a profile control that hide or unhide your profile from one user.
 * Each dialog keeps its own busy flag and error message in remembered state, and passes those
 * state holders, not their values, to the confirm handler and its label. The control loads whether
 * the profile is already hidden through HideRepository. It then shows a hide or unhide button,
 * opens the matching dialog, and updates its local state and a short message when the dialog
 * reports success.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensalia.core.data.HideList
import com.fensalia.core.data.HideRepository
import java.util.concurrent.CancellationException

/** Confirms hiding your profile from [name]. */
@Composable
fun HideConfirmDialog(
    uid: String,
    name: String,
    app: String,
    inChat: Boolean,
    onHidden: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The confirm button receives busyState and errorState as holders, so HideConfirm and
    // HideConfirmLabel work on the same state this dialog reads through busy and error.
    val scope = rememberCoroutineScope()
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState

    // Outside taps and back presses are ignored while busy, and both buttons are disabled then, so
    // the dialog stays open while a request runs.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(HideList.confirmTitle(name)) },
        text = {
            Column {
                Text(HideList.confirmText(app, inChat))
                // The error line is drawn only when errorState holds text.
                error?.let {
                    Text(it,
                        color = Danger,
                        modifier = Modifier.padding(top = 8.dp))
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy,
                onClick = HideConfirm(scope, busyState, errorState, uid, name, app, onHidden),
                content = { HideConfirmLabel(busyState)(this) },
            )
        },
        dismissButton = {
            TextButton(enabled = !busy, onClick = onDismiss) { Text("Cancel") }
        },
    )
}

/** Confirms unhiding your profile from [name]. */
@Composable
fun UnhideConfirmDialog(
    uid: String,
    name: String?,
    onUnhidden: () -> Unit,
    onDismiss: () -> Unit,
) {
    // This follows the hide dialog's pattern, but the confirm handler gets only the uid and the
    // success callback, with no name or app.
    val scope = rememberCoroutineScope()
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState

    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(HideList.unhideTitle(name)) },
        text = {
            Column {
                Text(
                    "They'll be able to see you again and open your profile, unless one of you blocked the other."
                )
                error?.let {
                    Text(it,
                        color = Danger,
                        modifier = Modifier.padding(top = 8.dp))
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy,
                onClick = HideUnhideConfirm(scope, busyState, errorState, uid, onUnhidden),
                content = { HideUnhideConfirmLabel(busyState)(this) },
            )
        },
        dismissButton = {
            TextButton(enabled = !busy, onClick = onDismiss) { Text("Cancel") }
        },
    )
}

/**
 * Shows whether your profile is hidden from [uid] and offers to change it:
 * not hidden → "Hide <name>'s profile…" button; hidden → muted line plus
 * an unhide button.
 */
@Composable
fun HideProfileControl(uid: String, name: String, app: String) {
    // Keying on uid resets hidden to null for a new user, so nothing shows until that user's fetch
    // finishes. The dialog flags and flash are not keyed and survive a uid change.
    var hidden by remember(uid) { mutableStateOf<Boolean?>(null) }
    var showConfirm by remember { mutableStateOf(false) }
    var showUnhide by remember { mutableStateOf(false) }
    var flash by remember { mutableStateOf<String?>(null) }

    // When app is not in HideList.APPS, the buttons still render but are disabled.
    val enabled = app in HideList.APPS

    // Fetch the hidden state once per uid.
    LaunchedEffect(uid) {
        // A changed uid cancels this fetch and starts a new one.
        hidden = try {
            HideRepository().iHidFrom(uid)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            false   // show "Hide", not a wrong "hidden" line
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
    ) {
        // The three cases are null for loading, true for already hidden and false for not hidden.
        // A failed fetch falls into false.
        when (hidden) {
            null -> {} // still loading; nothing yet
            true -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text(HideList.hidLine(name),
                    color = Color.Gray,
                    modifier = Modifier.weight(1f))
                // Pressing either button clears any earlier flash message before its dialog opens.
                TextButton(enabled = enabled, onClick = {
                    flash = null
                    showUnhide = true
                }) { Text(HideList.UNHIDE) }
            }
            false -> OutlinedButton(
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    flash = null
                    showConfirm = true
                },
            ) { Text(HideList.buttonText(name)) }
        }

        flash?.let {
            Text(it,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall)
        }
    }
    // On success, hidden is set locally without fetching again, and clearing showConfirm removes
    // the dialog.
    if (showConfirm) {
        HideConfirmDialog(
            uid = uid, name = name, app = app,
            inChat = false,
            onHidden = {
                showConfirm = false
                hidden = true
                flash =
                    "Done. They can't see your profile now. To undo it, go to Me, then Cloak mode."
            },
            onDismiss = { showConfirm = false },
        )
    }
    // The unhide dialog may get a null name for unhideTitle, but here it always gets a non-null
    // name.
    if (showUnhide) {
        UnhideConfirmDialog(
            uid = uid, name = name,
            onUnhidden = {
                showUnhide = false
                hidden = false
                flash = "Uncloaked."
            },
            onDismiss = { showUnhide = false },
        )
    }
}
