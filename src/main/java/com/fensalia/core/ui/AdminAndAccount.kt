/*
 * Composable helpers for admin gating, report classification and account deletion. rememberIsAdmin
 * reads the admin claim from the signed-in user's Firebase ID token. collectionFor and serious
 * sort reports by type and reason. DeleteAccountButton uses shared state flags to show a confirm
 * dialog, which leads either to deletion or to a take-a-break dialog.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await

/** True when the signed-in user carries the custom Firebase `admin` claim. */
@Composable
fun rememberIsAdmin(): Boolean {
    // Starts false, so callers see non-admin until the token read finishes and updates this state.
    val isAdmin = remember { mutableStateOf(false) }
    // Keyed on Unit, so the claim is read once while this call stays in composition.
    LaunchedEffect(Unit) {
        // Any failure while fetching the token counts as not admin.
        isAdmin.value = runCatching {
            val user = FirebaseAuth.getInstance().currentUser ?: return@runCatching false
            // Passing false lets Firebase return its cached token rather than force a refresh.
            val token = user.getIdToken(false).await() ?: return@runCatching false
            // Compares with == true, so a missing claim or any non-boolean value such as the
            // string "true" gives false.
            token.claims["admin"] == true
        }.getOrDefault(false)
    }
    return isAdmin.value
}

/** Maps the `type` a report doc carries to its Firestore collection. */
internal fun collectionFor(type: String): String? = when (type) {
    "m_profile" -> "m_profiles"
    "d_profile" -> "d_profiles"
    "hangout" -> "hangouts"
    else -> null
}

/** NCII and MINOR reasons count as serious reports. */
internal fun Report.serious(): Boolean =
    reason.startsWith("NCII:") || reason.startsWith("MINOR:")

/**
 * Deleting the account, behind a confirm that offers a break instead. [onDeleted] follows once
 * everything is gone and the account is signed out.
 */
@Composable
fun DeleteAccountButton(app: String, ed: String, onDeleted: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val confirm = remember { mutableStateOf(false) }
    // While true, every dialog button is disabled and outside dismissal is ignored.
    val deleting = remember { mutableStateOf(false) }
    // Holds the last failure text, shown under the button until the next tap clears it.
    val error = remember { mutableStateOf<String?>(null) }
    val takeABreak = remember { mutableStateOf(false) }
    // Clears any earlier error before reopening the confirm dialog.
    OutlinedButton(onClick = { error.value = null; confirm.value = true }, modifier = Modifier.fillMaxWidth()) {
        Text("Delete my account", color = Danger)
    }
    error.value?.let { Text(it, color = Danger, style = MaterialTheme.typography.bodySmall) }
    if (confirm.value) AlertDialog(
        onDismissRequest = { if (!deleting.value) confirm.value = false },
        title = { Text("Delete your account?") },
        text = {
            Column {
                Text("Your profile, photos, chats, hangouts and everything else go, in Friends and MingleMoon. This can't be undone.")
                TextButton(onClick = DeleteAccountTakeABreak(confirm, takeABreak), enabled = !deleting.value) {
                    Text("Take a break instead")
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = DeleteAccountConfirm(scope, deleting, context, ed, onDeleted, confirm, error),
                enabled = !deleting.value,
            ) { DeleteAccountConfirmLabel(deleting)(this) }
        },
        dismissButton = {
            TextButton(onClick = DeleteAccountCancel(confirm), enabled = !deleting.value) { Text("Cancel") }
        },
    )
    // Shown apart from the confirm dialog, and closes once a break starts or on dismiss.
    if (takeABreak.value) TakeABreakDialog(
        app, fromDelete = true,
        onStarted = { _, _ -> takeABreak.value = false },
        onDismiss = { takeABreak.value = false },
    )
}
