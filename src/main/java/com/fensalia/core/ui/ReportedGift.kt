/*
 * Admin panel for one reported gift document in d_gifts. Load fetches the document into the
 * snapshot state. Hide, Clear note and Hide sender's profile go through act, which sends an
 * outcome to onResult and then reloads the gift into that same state. The details appear only once
 * the state holds a snapshot, so a successful action also shows them without a Load first.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.util.AdminReports
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

// Shows one reported gift and lets an admin load it, hide it, clear its note,
// or hide the sender's dating profile.
@Composable
internal fun ReportedGift(id: String, onResult: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val db = remember { FirebaseFirestore.getInstance() }
    val snapState = remember { mutableStateOf<DocumentSnapshot?>(null) }
    var snap by snapState

    // The id is checked before any document reference is built; an invalid id shows only a gray
    // notice.
    if (!AdminReports.giftIdOk(id)) {
        Text("Not a gift id: $id", color = Color.Gray)
        return
    }
    val ref = db.collection("d_gifts").document(id)

    Column {
        Row {
            TextButton(onClick = {
                scope.launch { runCatching { ref.get().await() }.onSuccess { snap = it }.onFailure { if (it is CancellationException) throw it; onResult("Couldn't load it: ${it.message}") } }
            }) { Text("Load", maxLines = 1) }
            TextButton(onClick = {
                act(scope, onResult, ref, snapState, "Gift hidden.") { hideGift(ref) }
            }) { Text("Hide", maxLines = 1) }
            TextButton(onClick = {
                act(scope, onResult, ref, snapState, "Note cleared.") { clearGiftNote(ref) }
            }) { Text("Clear note", maxLines = 1) }
        }
        snap?.let { s ->
            if (!s.exists()) {
                Text("Already gone.", color = Color.Gray)
            } else {
                // A missing sender name and a blank one both read as a deleted account.
                val from = s.getString("fromName")?.ifBlank { "a deleted account" } ?: "a deleted account"
                Text("${s.getString("giftId")} from $from (${s.getString("ed")})")
                s.getString("note")?.ifBlank { null }?.let { Text("\"$it\"") }
                val senderUid = s.getString("from")
                // Offered only when the gift names a sender uid. act then reloads the gift, not
                // the profile, so the panel shows no visible change.
                if (!senderUid.isNullOrBlank()) {
                    TextButton(onClick = {
                        act(scope, onResult, ref, snapState, "Sender's dating profile hidden.") {
                            hideSenderProfile(db, senderUid)
                        }
                    }) { Text("Hide sender's profile", maxLines = 1) }
                }
            }
        }
    }
}
