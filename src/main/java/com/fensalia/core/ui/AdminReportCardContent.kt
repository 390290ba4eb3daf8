/*
 * Draws the body of one report card: a heading with type and age, warning banners chosen by the
 * reason prefix, the reason itself, then a row of actions that depend on the target type. Each
 * action writes to state owned by AdminScreen. Purge arms the confirmation dialog, Hold and the
 * reported-item loaders post to the shared message, and Dismiss bumps the reload counter that
 * makes the screen fetch the list again.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.media.MediaClient
import com.fensalia.core.util.TimeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal class AdminReportCardContent(
    private val report: Report,
    private val confirmPurge: MutableState<String?>,
    private val onOpen: (targetType: String, targetId: String) -> Unit,
    private val scope: CoroutineScope,
    private val db: FirebaseFirestore,
    private val message: MutableState<String?>,
    private val reload: MutableIntState,
) : @Composable (ColumnScope) -> Unit {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The passed column scope goes unused; the card lays itself out in its own padded column.
        Column(Modifier.padding(12.dp)) {
            Text(
                "${report.targetType} · ${TimeText.ago(report.createdAt)} ago",
                fontWeight = FontWeight.SemiBold,
            )
            // A reason starting "NCII:" gets the 48-hour banner and one starting "MINOR:" gets the
            // under-18 banner; any other reason shows only its own text.
            if (report.reason.startsWith("NCII:")) {
                Text(
                    "Remove within 48 hours (reported ${TimeText.whenText(report.createdAt)})",
                    color = Danger,
                    fontWeight = FontWeight.Bold,
                )
            }
            if (report.reason.startsWith("MINOR:")) {
                Text(
                    "Looks under 18: check now. Child sexual abuse material is " +
                        "never deleted here: put it on hold and report it to NCMEC " +
                        "(docs/lounge-safety-procedure.md).",
                    color = Danger,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text(report.reason)
            FlowRow(verticalArrangement = Arrangement.Top) {
                // Purge is offered only for profile targets and only when the media client is
                // configured. Tapping it stores the target id, and that stored id is what opens
                // the dialog.
                if (
                    report.targetType == "d_profile" &&
                    MediaClient.isSetUp()
                ) {
                    TextButton(
                        onClick = AdminReportPurge(report, confirmPurge),
                        content = { Text("Purge") },
                    )
                }
                // Open and Hold need a known collection for the target type. The hold handler
                // looks that collection up again with a non-null assertion, so this check must
                // stay in front of it.
                if (collectionFor(report.targetType) != null) {
                    TextButton(
                        onClick = AdminReportOpen(onOpen, report),
                        content = { Text("Open") },
                    )
                    TextButton(
                        onClick = AdminReportHold(scope, db, report, message),
                        content = { Text("Hold") },
                    )
                }
                // Each loader gets a remembered callback that routes its result text into the
                // shared message line.
                if (report.targetType == "message") {
                    ReportedMessage(report.targetId, remember { AdminReportedMessageResult(message) })
                }
                if (report.targetType == "lounge_post") {
                    ReportedLoungePost(report.targetId, remember { AdminReportedLoungePostResult(message) })
                }
                if (report.targetType == "gift") {
                    ReportedGift(report.targetId, remember { AdminReportedGiftResult(message) })
                }
                // Deletes the report record itself, then reloads the list.
                TextButton(
                    onClick = {
                        scope.launch {
                            // Only a successful delete bumps the reload counter, which restarts
                            // the screen's fetch effect; on failure the report stays and the error
                            // text shows instead.
                            runCatching { db.collection("reports").document(report.id).delete().await() }
                                .onSuccess { reload.intValue = reload.intValue + 1 }
                                .onFailure { message.value = it.message }
                        }
                    },
                    content = { Text("Dismiss") },
                )
            }
        }
    }
}
