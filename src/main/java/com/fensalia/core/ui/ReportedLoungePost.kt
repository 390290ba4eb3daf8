/*
 * Admin panel for a reported Lounge post. The report path is turned into a document path first.
 * Show launches a load into the shared post state. Keep, Hide, Hold and Remove each pass
 * reportedLoungePostAct the scope, onResult, the path, that same state, a message and a freshly
 * built action object. Once a snapshot is present, the panel shows the post text, a state summary
 * from AdminReports.loungeState and, when allowed, a Remove button.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.util.AdminReports
import kotlinx.coroutines.launch

/**
 * Shows a Lounge post someone reported, with what they said and how it stands,
 * beside the moderation you may act with.
 */
@Composable
fun ReportedLoungePost(path: String, onResult: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val db = remember { FirebaseFirestore.getInstance() }
    val postState = remember { mutableStateOf<DocumentSnapshot?>(null) }
    val post by postState
    // Nothing to moderate when the path is not a Lounge post.
    val docPath = AdminReports.loungePostPath(path) ?: run {
        Text("Not a Lounge post address: $path", color = Color.Gray)
        return
    }
    Column(verticalArrangement = Arrangement.Top) {
        Row(horizontalArrangement = Arrangement.Start) {
            TextButton(onClick = {
                scope.launch(block = ReportedLoungePostLoad(db, docPath, postState))
            }) { Text("Show") }
            TextButton(onClick = {
                reportedLoungePostAct(scope, onResult, db, docPath, postState, "Kept: it shows again.",
                    ReportedLoungePostKeep(db, docPath))
            }) { Text("Keep") }
            TextButton(onClick = {
                reportedLoungePostAct(scope, onResult, db, docPath, postState, "Hidden.",
                    ReportedLoungePostHide(db, docPath))
            }) { Text("Hide") }
            TextButton(onClick = {
                reportedLoungePostAct(scope, onResult, db, docPath, postState, "On legal hold. Report it to NCMEC now.",
                    ReportedLoungePostHold(db, docPath))
            }) { Text("Hold") }
        }
        // Copied into a local because a delegated property cannot be smart cast to non-null.
        val d = post
        if (d != null) {
            // A loaded snapshot of a document that does not exist shows "Already gone." instead of
            // fields.
            if (!d.exists()) {
                Text("Already gone.", color = Color.Gray)
            } else {
                // A post with no text field shows as empty quotes. Below, hasPic is true only when
                // pic is a non-empty string.
                Text("\"${d.getString("text") ?: ""}\"")
                // Missing fields count as false or zero.
                Text(
                    AdminReports.loungeState(
                        hidden = d.getBoolean("hidden") == true,
                        hold = d.getBoolean("hold") == true,
                        flags = d.getLong("flags") ?: 0,
                        cleared = d.getLong("cleared") ?: 0,
                        sflags = d.getLong("sflags") ?: 0,
                        scleared = d.getLong("scleared") ?: 0,
                        hasPic = !(d.getString("pic") ?: "").isEmpty()
                    ),
                    color = Color.Gray, style = MaterialTheme.typography.bodySmall
                )
                // Removal is offered only when AdminReports allows it.
                val heldNow = d.getBoolean("hold") == true
                // mayRemove sees only the hold flag and the sflags and scleared counts, not hidden
                // or flags; a post with neither count field passes 0 and 0.
                if (AdminReports.mayRemove(heldNow, d.getLong("sflags") ?: 0, d.getLong("scleared") ?: 0)) {
                    TextButton(onClick = {
                        reportedLoungePostAct(scope, onResult, db, docPath, postState, "Removed.",
                            ReportedLoungePostRemove(db, docPath))
                    }) { Text("Remove") }
                }
            }
        }
    }
}
