/*
 * Lists open web takedown requests for moderators. A LaunchedEffect keyed on the reload counter
 * fetches them through MediaClient. Each card's button hands reloadState to WebTakedownMarkDone,
 * whose increment restarts the effect and refetches. items is null until the first fetch ends and
 * an empty list after a failure, which lets the when tell loading, failure and an empty queue
 * apart. The section ends with the heading for the reports that follow.
 */
package com.fensalia.core.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.MediaErrors
import com.fensalia.core.media.WebTakedown
import com.fensalia.core.util.TimeText
import java.time.Instant
import java.util.Date
import java.util.concurrent.CancellationException

@Composable
internal fun WebTakedowns(onMessage: (String) -> Unit) {
    val ctx: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    var items by remember { mutableStateOf<List<WebTakedown>?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Kept as the state object, not only delegated, because WebTakedownMarkDone increments it
    // directly.
    val reloadState = remember { mutableIntStateOf(0) }
    val reload by reloadState
    // A new counter value cancels a running fetch and starts another; items keeps its old list
    // meanwhile, so the earlier cards stay visible.
    LaunchedEffect(reload) {
        loadError = null
        try {
            items = MediaClient(ctx).takedowns()
        } catch (ce: CancellationException) {
            // Rethrown so that a cancelled fetch, such as one replaced by a reload, doesn't set
            // the error text.
            throw ce
        } catch (e: Exception) {
            // Surface the failure
            loadError = "Couldn't load web takedown requests. " + MediaErrors.forException(e)
            // An empty list stops the spinner; with loadError set, no branch of the when matches
            // and no cards show.
            items = emptyList()
        }
    }
    Column(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Text("Web takedown requests", style = MaterialTheme.typography.titleMedium)
        loadError?.let { Text(it, color = Danger, style = MaterialTheme.typography.bodySmall) }
        val list = items
        when {
            // null = not loaded yet: show progress, never "None open."
            list == null -> CircularProgressIndicator()
            list.isNotEmpty() -> list.forEach { t ->
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        // receivedAt is tried first as an ISO-8601 instant, then as epoch
                        // milliseconds in a numeric string; if both fail, the raw string is shown.
                        val when_ = runCatching { TimeText.whenText(Date.from(Instant.parse(t.receivedAt))) }
                            .recoverCatching { TimeText.whenText(Date(t.receivedAt.toLong())) }
                            .getOrDefault(t.receivedAt)
                        // The 48-hour wording is fixed text, not computed from receivedAt.
                        Text("Remove within 48 hours (received $when_)", color = Danger, fontWeight = FontWeight.Bold)
                        Text("From: ${t.name} · ${t.contact}")
                        Text("Where: ${t.location}")
                        if (t.description.isNotBlank()) Text(t.description)
                        Text(
                            "Signed: ${t.signature}" + if (t.country.isNotBlank()) " · sent from ${t.country}" else "",
                            color = Color.Gray, style = MaterialTheme.typography.bodySmall,
                        )
                        TextButton(
                            onClick = WebTakedownMarkDone(scope, ctx, t, onMessage, reloadState)
                        ) { Text("Mark actioned (removed)") }
                    }
                }
            }
            // Only claim "None open." when the queue genuinely loaded empty — never when the load just failed.
            loadError == null -> Text("None open.", color = Color.Gray)
        }
        Text("Reports", Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleMedium)
    }
}
