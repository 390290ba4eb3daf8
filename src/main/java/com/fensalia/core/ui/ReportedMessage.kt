/*
 * Lets a moderator fetch a reported message on demand and act on it. Both top buttons launch
 * handler objects in the composition's scope. The loader writes shownState, which recomposes this
 * function to show the text, the photo and a hide-sender button. Nothing below the buttons appears
 * until a load finishes.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch

// Shows a reported message at the given document path with the moderation actions for it.
@Composable
internal fun ReportedMessage(path: String, onResult: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val db = remember { FirebaseFirestore.getInstance() }
    val shownState = remember { mutableStateOf<DocumentSnapshot?>(null) }
    val shown by shownState

    Row(verticalAlignment = Alignment.Top) {
        TextButton(onClick = { scope.launch(block = ReportedMessageLoad(db, path, shownState)) }) { Text("Show message") }
        // Deleting does not touch shownState, so the old message stays shown until it is loaded
        // again.
        TextButton(onClick = { scope.launch(block = ReportedMessageDelete(onResult, db, path)) }) { Text("Delete message") }
    }

    // Copied to a local because a delegated property can't be smart-cast after the null check.
    val message = shown
    if (message == null) return
    if (!message.exists()) {
        Text("Already deleted.", color = Color.Gray)
        return
    }
    // Missing or blank strings count as absent, so an empty text prints nothing instead of empty
    // quotes.
    val text = message.getString("text")?.takeIf { it.isNotBlank() }
    if (text != null) Text("\"$text\"")
    val photo = message.getString("photo")?.takeIf { it.isNotBlank() }
    if (photo != null) {
        Text(
            "If this photo could show someone under 18, don't delete it: hide the sender and report it to NCMEC.",
            style = MaterialTheme.typography.bodySmall, color = Danger
        )
        // Full column width, at most 320 dp high.
        Base64Image(photo, Modifier.fillMaxWidth().heightIn(max = 320.dp), false)
    }
    // The from value is used as the document id in d_profiles by the hide handler.
    message.getString("from")?.let { from ->
        TextButton(onClick = { scope.launch(block = ReportedMessageHideSender(onResult, db, from)) }) {
            Text("Hide sender")
        }
    }
}
