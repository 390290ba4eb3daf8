/*
 * Three Compose screens for the sign-up steps: sign-in, date of birth, then agreeing to the rules.
 * Each screen keeps its own busy flag and message in remembered MutableState objects. It hands the
 * state objects themselves, not their current values, to work launched on the screen's coroutine
 * scope (SignInWithGoogle, SignInAsTester, AgeGateSave, SignUpConsentAccept), so that work can
 * write a message or change the flag later. Each screen reports success only through its callback
 * (onSignedIn or onDone), and the caller decides which screen comes next.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.auth.TestBackend
import com.fensalia.core.util.Age
import java.util.Calendar
import kotlinx.coroutines.launch

/** First screen: sign in with Google. If this copy isn't configured for Google sign-in, says so. */
@Composable
fun SignInScreen(appName: String, blurb: String, onSignedIn: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The state object is kept alongside the delegated var because the launched block needs the
    // object, while the UI reads and writes through the var. Both point at the same state, and
    // plain remember resets it if the composition is rebuilt.
    val workingState = remember { mutableStateOf(false) }
    var working by workingState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text(appName, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(blurb)
        Spacer(Modifier.height(8.dp))
        Text("18 and older only. Free.", style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(24.dp))

        Button(
            onClick = {
                working = true; message = null
                scope.launch(block = SignInWithGoogle(onSignedIn, context, messageState, workingState))
            },
            enabled = !working,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (working) "Signing in…" else "Continue with Google")
        }

        // Tester sign-in buttons for the local test servers.
        if (TestBackend.enabled) {
            Spacer(Modifier.height(16.dp))
            Text("Local test servers", style = MaterialTheme.typography.labelMedium)
            // The row scrolls sideways so all four tester buttons fit on narrow screens.
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                // Each tester button passes messageState but not workingState, so these buttons
                // stay enabled even while a Google sign-in is running.
                listOf("A", "B", "C", "D").forEach { name ->
                    OutlinedButton(
                        onClick = { scope.launch(block = SignInAsTester(onSignedIn, name, messageState)) },
                        modifier = Modifier.padding(end = 8.dp)
                    ) { Text("Tester $name") }
                }
            }
        }

        // This is only a notice: the Google button above stays enabled whether or not sign-in is
        // configured.
        if (!GoogleSignIn.isConfigured(context)) {
            Text("Google sign-in isn't switched on for this copy of the app yet.", color = Danger, style = MaterialTheme.typography.bodySmall)
        }
        // The message appears only once something has written to messageState, for example a
        // launched sign-in block.
        message?.let { Spacer(Modifier.height(12.dp)); Text(it, color = Danger) }
    }
}

/** Second step: date of birth. */
@Composable
fun AgeGateScreen(appName: String, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The year is read once and kept for the life of the composition, and it sets the range that
    // the year field accepts.
    val thisYear = remember { Calendar.getInstance().get(Calendar.YEAR) }
    var month by remember { mutableStateOf("") }
    var year by remember { mutableStateOf("") }
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val messageState = remember { mutableStateOf<String?>(null) }
    val message by messageState
    // Unlike month and year, this flag uses rememberSaveable, so the refusal survives recreation
    // of the activity while the typed fields do not.
    var tooYoung by rememberSaveable { mutableStateOf(false) }

    // This is null unless the text parses to 1 to 12, so typing "0" or "13" leaves the Continue
    // button disabled.
    val monthValue = month.toIntOrNull()?.takeIf { it in 1..12 }
    // Only years from 110 before thisYear up to thisYear are accepted, so a two-digit entry such
    // as "99" stays null.
    val yearValue = year.toIntOrNull()?.takeIf { it in (thisYear - 110)..thisYear }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text("Date of birth", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))

        if (tooYoung) {
            // Shown immediately and stays. There is no path past this once a young date is entered.
            Text("Sorry, $appName is only for adults 18 and older.", color = Danger, style = MaterialTheme.typography.titleMedium)
            // Column's content lambda is inline, so this return leaves AgeGateScreen itself, and
            // the fields and button below are never drawn.
            return
        }

        Row(verticalAlignment = Alignment.Top) {
            // Non-digits are stripped and the text is capped at two characters, so pasting "1a2b3"
            // gives "12".
            OutlinedTextField(
                value = month, onValueChange = { month = it.filter(Char::isDigit).take(2) },
                label = { Text("Month") }, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            Spacer(Modifier.width(8.dp))
            OutlinedTextField(
                value = year, onValueChange = { year = it.filter(Char::isDigit).take(4) },
                label = { Text("Year") }, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }
        Text("Only your age is shown on your profile. You can't change this later.", style = MaterialTheme.typography.bodySmall)
        message?.let { Text(it, color = Danger) }

        Spacer(Modifier.height(24.dp))
        // The non-null assertions depend on the enabled condition below, which blocks clicks while
        // either value is null. A failed adult check sets tooYoung and launches nothing.
        Button(
            onClick = {
                val ok = Age.isAdult(yearValue!!, monthValue!!)
                if (!ok) { tooYoung = true; return@Button }
                saving = true
                scope.launch(block = AgeGateSave(yearValue, monthValue, onDone, messageState, savingState))
            },
            enabled = !saving && monthValue != null && yearValue != null,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (saving) "Saving…" else "Continue") }
    }
}

/** The rules to agree to, with an optional link to the Terms of Use. */
@Composable
fun ConsentScreen(bullets: List<String>, field: String, version: Int, termsUrl: String? = null, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Agreement is held only in plain remember, so it has to be ticked again if the composition is
    // rebuilt.
    var agreed by remember { mutableStateOf(false) }
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val messageState = remember { mutableStateOf<String?>(null) }
    val message by messageState

    Column(Modifier.fillMaxSize().padding(24.dp)) {
        Text("Before you continue", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // weight(1f) gives the scrolling bullets whatever height is left over, which keeps the
        // checkbox and button pinned to the bottom.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            bullets.forEach { Bullet(it) }
            // Where to read the terms in full, shown where you agree to them.
            if (termsUrl != null) {
                // runCatching discards any exception thrown while opening the link, for example
                // when no app can handle it, so the screen stays usable.
                TextButton(
                    onClick = { runCatching { uriHandler.openUri(termsUrl) } },
                    contentPadding = PaddingValues(horizontal = 0.dp)
                ) { Text("Terms of Use") }
                Text(
                    "docs.example/terms.html",
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        message?.let { Text(it, color = Danger) }
        // The label mentions the Terms of Use only when a link was supplied, so the wording
        // matches what is shown above.
        CheckRow(
            agreed,
            if (termsUrl != null) "I'm 18 or older, and I agree to the rules above and the Terms of Use"
            else "I'm 18 or older, and I understand and agree"
        ) { agreed = it }
        // The field name and version are passed through unchanged to SignUpConsentAccept. The
        // button needs the box ticked and no save in progress.
        Button(
            onClick = {
                saving = true
                scope.launch(block = SignUpConsentAccept(field, version, onDone, messageState, savingState))
            },
            enabled = agreed && !saving,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (saving) "Saving…" else "Continue") }
    }
}
