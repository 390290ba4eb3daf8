package com.fensalia.core.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.fensalia.core.media.BotGate

/**
 * The bot's question about a picture or video. It offers two answers: "Ask a person" ([onAsk])
 * or "Pick different" ([onPick]). Dismissing the dialog counts as picking a different one.
 */
@Composable
fun BotDialog(
    kind: BotGate.Kind,
    onAsk: () -> Unit,
    onPick: () -> Unit,
) {
    val subject = if (kind == BotGate.Kind.VIDEO) "video" else "picture"
    AlertDialog(
        onDismissRequest = onPick,
        text = { Text("This $subject might break our no-nudity rule.") },
        confirmButton = { TextButton(onClick = onAsk) { Text("Ask a person") } },
        dismissButton = { TextButton(onClick = onPick) { Text("Pick different") } },
    )
}

/**
 * Observes [gate] and shows [BotDialog] while the gate has a question with a known kind.
 */
@Composable
fun BotGateDialog(gate: BotGate) {
    val question = gate.question.collectAsState().value ?: return
    val kind = question.kind ?: return
    BotDialog(kind = kind, onAsk = gate::askPerson, onPick = gate::pickOther)
}
