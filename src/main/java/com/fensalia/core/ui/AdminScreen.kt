/*
 * Admin report queue. A fetch effect loads up to 200 reports, newest first, whenever admin status
 * or the reload counter changes. The lazy list then shows optional VIP-spot and web-takedown
 * sections, followed by one card per report. Cards, sections and dialogs share three states held
 * here: the message line, the reload counter, and the uid armed for a purge, which raises the
 * confirmation dialog at the bottom when set.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.fensalia.core.media.MediaClient
import kotlinx.coroutines.tasks.await

@Composable
fun AdminScreen(
    onBack: () -> Unit,
    vipSpots: Boolean = false,
    onOpen: (club: String, tableId: String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One Firestore instance is remembered for the screen and shared with every card.
    val firestore = remember { FirebaseFirestore.getInstance() }
    val isAdmin = rememberIsAdmin()
    var reports by remember { mutableStateOf<List<Report>?>(null) }
    // The message state is kept as a MutableState object, not only as a delegate, so it can be
    // handed to handlers that set it; the same goes for the reload counter and the purge target
    // below.
    val reportsErrorState = remember { mutableStateOf<String?>(null) }
    var reportsError by reportsErrorState
    val reloadTickState = remember { mutableIntStateOf(0) }
    val reloadTick by reloadTickState
    val confirmPurgeState = remember { mutableStateOf<String?>(null) }
    var confirmPurge by confirmPurgeState

    // The effect is keyed on the reload counter, so bumping it from a card cancels any running
    // fetch and starts a new one. Non-admins never query.
    LaunchedEffect(isAdmin, reloadTick) {
        if (!isAdmin) return@LaunchedEffect
        runCatching {
            firestore.collection("reports")
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(200)
                .get()
                .await()
                .toObjects(Report::class.java)
                .sortedByDescending { it.createdAt }
        }.onSuccess {
            reports = it
        }.onFailure {
            // A failed fetch shows the error and also sets an empty list, so the spinner stops and
            // "No reports." appears under the error.
            reportsError = it.message
            reports = emptyList()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenTitle("Admin: reports", onBack = onBack)
        Text(
            "Pictures to check, and the other admin tools, are on the admin web page.",
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray,
        )
        if (!isAdmin) {
            Text("This account isn't an admin.", color = Color.Gray)
        } else {
            reportsError?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            val list = reports
            LazyColumn {
                if (vipSpots) {
                    item { AdminVipSpotsItem(onOpen, reportsErrorState)(this) }
                }
                // The takedown section needs the media client. Without it, and with VIP spots
                // shown, a divider alone separates the VIP section from the reports.
                if (MediaClient.isSetUp()) {
                    item { AdminWebTakedownsItem(reportsErrorState)(this) }
                } else if (vipSpots) {
                    item { HorizontalDivider() }
                }
                when {
                    // Null means the first fetch is still running; an empty list means the fetch
                    // finished with nothing or failed.
                    list == null -> item { CircularProgressIndicator() }
                    list.isEmpty() -> item { Text("No reports.", color = Color.Gray) }
                    else -> items(
                        list.size,
                        key = AdminReportKeyAt(
                            AdminReportKey, list
                        ),
                        contentType = AdminReportContentTypeAt(
                            AdminReportNoContentType, list
                        ),
                    ) {
                        // Keys are report ids, so a row keeps its place and state when a reload
                        // reorders the list.
                        AdminReportRow(
                            list, confirmPurgeState, onOpen, scope, firestore, reportsErrorState, reloadTickState
                        )(this, it)
                    }
                }
            }
        }
    }

    // The dialog exists only while a uid is armed. Its busy flag is remembered per uid, so arming
    // another target starts it fresh.
    confirmPurge?.let { uid ->
        val purgingState = remember(uid) { mutableStateOf(false) }
        val purging by purgingState
        // Outside taps and back close the dialog only when no purge is running, matching the
        // disabled buttons.
        AlertDialog(
            onDismissRequest = { if (!purging) confirmPurge = null },
            title = { Text("Clear photos?") },
            text = {
                Text(
                    "This takes down every picture on this club's table flyers AND " +
                        "the profile pictures people added to their flyers لin this " +
                        "club. People keep their own profile pictures — everyone " +
                        "starts off again with the default picture, and can pick a " +
                        "new one. Use it for bad or wrong-ID pictures in this club. " +
                        "Anyone can still upload straight away."
                )
            },
            confirmButton = {
                TextButton(
                    onClick = AdminPurgeConfirm(
                        scope, purgingState, context, uid, reportsErrorState, confirmPurgeState
                    ),
                    enabled = !purging,
                ) { AdminPurgeConfirmLabel(purgingState)(this) }
            },
            dismissButton = {
                TextButton(
                    onClick = remember { AdminPurgeCancel(confirmPurgeState) },
                    enabled = !purging,
                ) { Text("Cancel") }
            },
        )
    }
}
