/*
 * Shows a dialog for cloaking yourself from people with a given first name, optionally limited by
 * distance and an age band, and sends the request through CloakNameCalls. A launched effect first
 * checks setup and then asks CloakNameRepository whether the feature is switched on. Until that
 * answer is true the composable emits nothing, and each failure path reports a sentence through
 * onDone with false. On every recomposition, the first word, its letter check and the parsed ages
 * are derived again from local state, and they gate both the inline warnings and the confirm
 * button. When confirming, a request with limits must pass consent and agreement checks before
 * calls.add runs in a coroutine, and the sending flag blocks dismissal and resubmission while it
 * runs.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.fensalia.core.data.CloakNameCalls
import com.fensalia.core.data.CloakNameRepository
import com.fensalia.core.data.CloakNameResult
import com.fensalia.core.data.CloakNameText
import com.fensalia.core.data.CloakNames
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * The cloak-by-first-name dialog: first-name box, optional distance and age bands, and live warnings.
 *
 * It renders nothing until the server says the feature is on. If it is not set up, switched off,
 * or the server cannot be reached, [onDone] gets the sentence to show and `false`.
 */
@Composable
fun CloakNameSheet(
    app: String,
    calls: CloakNameCalls,
    onDone: (text: String, ok: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // This scope is tied to the composition, so the add call launched from the confirm button is
    // cancelled if the sheet leaves composition.
    val scope = rememberCoroutineScope()

    // Null until the server says whether the feature is on.
    var on by remember { mutableStateOf<Boolean?>(null) }

    // Holds the raw text as typed; only the first word taken from it is validated, shown in the
    // warning and sent.
    var typed by remember { mutableStateOf("") }
    // Holds the last failure message, from either the click-time checks or the add result; it is
    // cleared on each edit and at the start of each confirm.
    var error by remember { mutableStateOf<String?>(null) }

    // Null means "anywhere in the world".
    var miles by remember { mutableStateOf<Int?>(null) }
    // The age bounds are kept as strings so that blank or partial input is allowed; the defaults
    // survive unchecking and rechecking the box.
    var someAges by remember { mutableStateOf(false) }
    var ageFrom by remember { mutableStateOf("25") }
    var ageTo by remember { mutableStateOf("35") }
    // True from launch until the add result arrives; it disables Cloak and Cancel and blocks
    // outside-tap dismissal.
    var sending by remember { mutableStateOf(false) }

    // Report back through onDone if the feature is not ready, so it never shows a dead-end box.
    LaunchedEffect(Unit) {
        // Checked before any network call; on false, on stays null, so the dialog never appears.
        if (!calls.isSetUp()) {
            onDone("Not available yet. You can still cloak yourself from people you've seen in the app.", false)
            return@LaunchedEffect
        }
        // on is assigned only if switchOn returns; the exception branches leave it null.
        on = try {
            CloakNameRepository().switchOn()
        } catch (ce: CancellationException) {
            // Rethrown so that cancelling the effect propagates instead of being reported to the
            // user as no connection.
            throw ce
        } catch (_: Exception) {
            // Any other failure is reported as NoConnection's text and ends the effect.
            onDone(CloakNameResult.NoConnection().text, false)
            return@LaunchedEffect
        }
        // A false answer reports the same sentence as not set up; on stays false, so nothing
        // renders.
        if (on == false) {
            onDone("Not available yet. You can still cloak yourself from people you've seen in the app.", false)
        }
    }

    if (on != true) return // shows nothing rather than a dead-end box

    // Derived on every recomposition; nameHasALetter is true only when fold gives a non-null
    // result for the first word.
    val firstWord = CloakNames.firstWord(typed)
    val nameHasALetter = CloakNames.fold(firstWord) != null
    // Ages are read only while the box is checked; a field like "2a" or "" parses to null.
    val ageMin = if (someAges) ageFrom.toIntOrNull() else null
    val ageMax = if (someAges) ageTo.toIntOrNull() else null
    // True whenever the box is unchecked; otherwise both bounds must parse and conditionsOk must
    // accept them. Distance is passed as null, so the mile choice never affects this check.
    // Example: From left blank makes ageMin null, so agesOk is false without calling conditionsOk.
    val agesOk = !someAges || (
        ageMin != null && ageMax != null &&
            CloakNames.conditionsOk(
                miles = null,
                ageMin = ageMin,
                ageMax = ageMax,
            )
        )

    // Outside taps and back presses are ignored while a request is in flight.
    AlertDialog(
        onDismissRequest = { if (!sending) onDismiss() },
        title = { Text("Cloak a first name") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "Profiles show first names only. Type a first name, and you'll be " +
                        "cloaked from everyone with that first name who fits. That counts " +
                        "people who join or change to that name later.",
                )
                Spacer(Modifier.height(8.dp))

                // Every edit clears error, so a stale failure message is not left under a changed
                // name.
                OutlinedTextField(
                    value = typed,
                    onValueChange = {
                        typed = it
                        error = null
                    },
                    label = { Text("A first name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // firstWordNote may give a note about the typed text; it is shown in grey only
                // when non-null.
                CloakNames.firstWordNote(typed)?.let { note ->
                    Text(note, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                }
                // Shown only once something is typed; an empty box shows no warning, but Cloak
                // stays disabled anyway.
                if (typed.isNotBlank() && !nameHasALetter) {
                    Text(
                        "Type a first name with at least one letter.",
                        style = MaterialTheme.typography.bodySmall,
                        color = Danger,
                    )
                }

                Spacer(Modifier.height(8.dp))
                Text("Only within", style = MaterialTheme.typography.titleSmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The Anywhere chip sets miles to null, which the add call receives as no
                    // distance limit.
                    FilterChip(
                        selected = miles == null,
                        onClick = { miles = null },
                        label = { Text("Anywhere") },
                    )
                    // One chip per key of MILES_KM, in that map's iteration order; the key is both
                    // the stored value and the label, e.g. 10 shows as "10 mi".
                    for (mileStep in CloakNames.MILES_KM.keys) {
                        FilterChip(
                            selected = miles == mileStep,
                            onClick = { miles = mileStep },
                            label = { Text("$mileStep mi") },
                        )
                    }
                }
                Text(
                    CloakNameText.whereFrom(app),
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray,
                )

                // The whole row is the toggle target; the checkbox's own handler is null, so a tap
                // flips the value once.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = someAges,
                            onValueChange = { someAges = it },
                            role = Role.Checkbox,
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = someAges, onCheckedChange = null)
                    Spacer(Modifier.width(8.dp))
                    Text("Only some ages")
                }
                // The From and To fields appear only while checked; unchecking hides them but
                // keeps their text.
                if (someAges) {
                    Row(verticalAlignment = Alignment.Top) {
                        OutlinedTextField(
                            value = ageFrom,
                            onValueChange = { ageFrom = it },
                            label = { Text("From") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.weight(1f),
                        )
                        Spacer(Modifier.width(8.dp))
                        OutlinedTextField(
                            value = ageTo,
                            onValueChange = { ageTo = it },
                            label = { Text("To") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // Shown for any failing age state, including text that doesn't parse as a number.
                if (!agesOk) {
                    Text(
                        "Pick ages from 18 to 99, the first no higher than the second.",
                        style = MaterialTheme.typography.bodySmall,
                        color = Danger,
                    )
                }

                Spacer(Modifier.height(8.dp))
                // The warning gets the first word only when it has a letter, and null otherwise.
                Text(
                    CloakNameText.warning(name = if (nameHasALetter) firstWord else null),
                    color = Danger,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "We never show you who has that name, and we never tell them. " +
                        "It only works on the first name on their profile: someone using " +
                        "another name isn't covered. You won't see them in your lists either. " +
                        "We keep only a scrambled code made from the name. The name itself " +
                        "stays on this phone.",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray,
                )
                // Copied to a local val because a delegated var cannot be smart-cast to non-null.
                val current = error
                if (current != null) {
                    Text(
                        current,
                        style = MaterialTheme.typography.bodySmall,
                        color = Danger,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = nameHasALetter && agesOk && !sending,
                onClick = {
                    error = null
                    val word = firstWord
                    val pinning = ageMin != null || miles != null
                    if (pinning && !ConsentSheet.seenConsent(calls.consentFlags())) {
                        // pinning is true when an age band parsed or a distance chip is set; with
                        // Anywhere and no ages, both checks are skipped.
                        error = CloakNameText.CONSENT_NEEDED
                        return@TextButton
                    }
                    if (pinning) {
                        // Three outcomes: true goes on, null means the check failed, and false
                        // means the agreement is not yet confirmed.
                        val existing = calls.hasSeenAgreement()
                        if (existing != true) {
                            error = if (existing == null) {
                                "Can't check your agreement just now. Try again."
                            } else {
                                "Confirm the agreement in your profile first, then add this."
                            }
                            return@TextButton
                        }
                    }
                    sending = true
                    scope.launch {
                        // word was captured at click time, so typing after the click does not
                        // change the name sent. The cleaned form is what gets sent.
                        val result = calls.add(
                            firstWord = word.cleanup(),
                            miles = miles,
                            ageMin = ageMin,
                            ageMax = ageMax,
                            app = app,
                        )
                        // Reset before the result is handled, so the buttons re-enable on every
                        // outcome.
                        sending = false
                        when (result) {
                            // The only outcome that closes the dialog with true; the message uses
                            // the same cleaned name that was sent.
                            CloakNameResult.Saved ->
                                onDone("Cloaked: people called ${word.cleanup()} won't see you.", true)
                            // Shows the same message as the local consent check.
                            CloakNameResult.ConsentRequired ->
                                error = CloakNameText.CONSENT_NEEDED
                            // Every other result shows its own text in the dialog and leaves it
                            // open for another try.
                            CloakNameResult.NotSetUp, is CloakNameResult.NoConnection ->
                                error = result.text
                            else -> error = result.text
                        }
                    }
                },
            ) { Text(if (sending) "Cloaking…" else "Cloak") }
        },
        dismissButton = {
            TextButton(enabled = !sending, onClick = onDismiss) { Text("Cancel") }
        },
    )
}
