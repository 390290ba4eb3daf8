/*
 * Compose UI for pausing a profile: a button opens a dialog where the user picks a break length,
 * and a card or banner shows a running break with a way to end it early. The dialog keeps the
 * picked Away.Choice, a saving flag and an error text in state holders, and hands those holders to
 * TakeABreakStart, which builds the confirm action. While saving is true, every control in the
 * dialog is disabled and outside dismissal is ignored. BreakCard and BreakBanner both go through
 * rememberComeBack, which blocks a second request while one is running and launches
 * TakeABreakComeBack on a composition-bound scope.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fensalia.core.util.Away
import com.fensalia.core.util.TakeABreakText
import kotlinx.coroutines.launch

/**
 * Asks for the length and starts the pause.
 *
 * With [fromDelete] the break covers [Away.BOTH] instead of only the collection of [app],
 * and the intro text changes accordingly.
 */
@Composable
fun TakeABreakDialog(
    app: String,
    fromDelete: Boolean,
    holdsVip: Boolean = false,
    extra: @Composable () -> Unit = {},
    onStarted: (Long, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Coroutines launched in this scope are cancelled when the dialog leaves composition;
    // TakeABreakStart receives it for the confirm action.
    val scope = rememberCoroutineScope()

    // From a delete flow the break covers every collection in Away.BOTH; otherwise it covers only
    // the one collection that Away.collOf maps app to.
    val colls = if (fromDelete) Away.BOTH else setOf(Away.collOf(app))
    // Options are the Away.Choice values in declaration order, one radio row each.
    val choices: List<Away.Choice?> = Away.Choice.values().toList() + emptyList<Away.Choice?>()

    // The holders themselves are kept, not just their delegated values, because TakeABreakStart,
    // TakeABreakStartLabel and TakeABreakPick take the holders and read or write them from outside
    // this function. DAY is preselected, so a choice is set from the first frame.
    val pickedState = remember { mutableStateOf<Away.Choice?>(Away.Choice.DAY) }
    val picked by pickedState
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState

    // Reads saving when invoked, not when remembered, so keying only on onDismiss stays correct;
    // outside taps and back presses do nothing while saving is true.
    val dismiss = remember(onDismiss) {
        {
            if (!saving) onDismiss()
        }
    }

    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(
                onClick = TakeABreakStart(
                    scope,
                    savingState,
                    errorState,
                    colls,
                    onStarted,
                    pickedState,
                ),
                enabled = !saving,
                content = { TakeABreakStartLabel(savingState)(this) },
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !saving) { Text("Cancel") }
        },
        title = { Text("Take a break") },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The intro text depends on both app and fromDelete.
                Text(TakeABreakText.text(app, fromDelete))
                Spacer(Modifier.height(6.dp))
                Text("Posts you write in the Lounge still show.")
                // The VIP note appears only for the app string "play" when the caller passes
                // holdsVip.
                if (app == "play" && holdsVip) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Your VIP spot keeps running during your break, " +
                            "but nobody sees it.",
                    )
                }
                // Caller-supplied content sits between the notes and the choice list.
                extra()
                Spacer(Modifier.height(8.dp))
                choices.forEach { c ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = picked == c,
                                enabled = !saving,
                                role = Role.RadioButton,
                                onClick = remember(c) {
                                    // Keyed on c, so each choice keeps one click handler across
                                    // recompositions; TakeABreakPick gets the holder so the click
                                    // can change the selection.
                                    TakeABreakPick(c, pickedState)
                                },
                            ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null so the row's selectable modifier is the single click and
                        // accessibility target, announced as a radio button through
                        // Role.RadioButton.
                        RadioButton(
                            selected = picked == c,
                            onClick = null,
                            enabled = !saving,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(if (c == null) "2 minutes (test)" else TakeABreakText.choice(c))
                    }
                }
                // Shown only while errorState holds text, and TakeABreakStart receives that same
                // holder.
                error?.let { Text(it, Modifier.padding(top = 8.dp), color = Danger) }
            }
        },
    )
}

/** The trigger button plus its dialog. */
@Composable
fun TakeABreakButton(
    app: String,
    holdsVip: Boolean = false,
    extra: @Composable () -> Unit = {},
    onStarted: (Long, String) -> Unit,
) {
    // Kept outside the dialog so the dialog is composed only while open; closing forgets its
    // remembered state, so each opening starts again with DAY picked and no error.
    var open by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        val showDialog = remember { { open = true } }
        OutlinedButton(
            onClick = showDialog,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Take a break") }
        Text(
            "Hide your profile for a while. Nothing gets deleted.",
            color = Color.Gray,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    if (open) {
        // Closes the dialog before passing the result on; keyed on onStarted so a new callback
        // replaces the old one.
        val onStart = remember(onStarted) {
            { untilMs: Long, text: String ->
                open = false
                onStarted(untilMs, text)
            }
        }
        // Serves both outside dismissal and Cancel; the dialog itself already ignores outside
        // dismissal while saving.
        val dismiss = remember { { open = false } }
        TakeABreakDialog(
            app = app,
            fromDelete = false,
            holdsVip = holdsVip,
            extra = extra,
            onStarted = onStart,
            onDismiss = dismiss,
        )
    }
}

/**
 * The shared "come back early" state for [BreakCard] and [BreakBanner]: whether a request
 * is running, and the action that starts one.
 */
@Composable
fun rememberComeBack(
    app: String,
    onMessage: (String?) -> Unit,
    onBack: () -> Unit,
): Pair<Boolean, () -> Unit> {
    val scope = rememberCoroutineScope()
    // One flag per call site: BreakCard and BreakBanner each call this function, so each keeps its
    // own working state.
    val workingState = remember { mutableStateOf(false) }
    var working by workingState
    val comeBack = {
        if (!working) {
            // Set before launching, so a second tap before recomposition finds working true and
            // does nothing.
            working = true
            // Only this function and TakeABreakComeBack hold workingState, and this function only
            // sets it to true, so any reset must come from TakeABreakComeBack.
            scope.launch(
                block = TakeABreakComeBack(app, onMessage, onBack, workingState),
            )
            // Makes the branch yield Unit instead of the Job that launch returns.
            Unit
        }
    }
    // working is read here, so callers recompose when the flag changes.
    return working to comeBack
}

/** The full card for a running break, with a way to end it early. */
@Composable
fun BreakCard(
    app: String,
    untilMs: Long,
    onBack: () -> Unit,
    onMessage: (String?) -> Unit,
) {
    val (working, comeBack) = rememberComeBack(app, onMessage, onBack)
    Card(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Column(Modifier.padding(12.dp)) {
            // TakeABreakText.cardTitle builds the title from untilMs.
            Text(
                TakeABreakText.cardTitle(untilMs),
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "Nobody new can find you.",
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall,
            )
            // Stays disabled while a come-back request runs, matching the guard inside comeBack.
            Button(
                onClick = comeBack,
                modifier = Modifier.padding(top = 6.dp),
                enabled = !working,
            ) { Text("Come back") }
        }
    }
}

/** A one-line reminder of a running break, with its own way back. */
@Composable
fun BreakBanner(
    app: String,
    onBack: () -> Unit,
    onMessage: (String?) -> Unit,
) {
    val (working, comeBack) = rememberComeBack(app, onMessage, onBack)
    Card(Modifier.fillMaxWidth().padding(bottom = 6.dp)) {
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text the remaining width, so the button keeps its natural size
            // at the end.
            Text(
                "You're on a break, so nobody new can find you.",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
            )
            TextButton(
                onClick = comeBack,
                enabled = !working,
            ) { Text("Come back") }
        }
    }
}

/** A note that a break has ended, with a single button to close it. */
@Composable
fun BreakOverNote(onDismiss: () -> Unit) {
    // A tap outside and the Okay button both call onDismiss; the dialog has no title.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Okay") }
        },
        text = { Text(TakeABreakText.OVER) },
    )
}
