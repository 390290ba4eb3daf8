/*
 * Shows admins the VIP spots and lets them give, replace or end them. VipSpotsAdmin loads the
 * slots through VipRepository when the section is opened or the reload counter changes, then reads
 * the holders' dating profiles with holderText to label the rows. The give button checks the day
 * count and launches AdminVipGive with the form values and the raw state holders. The replace and
 * end dialogs appear when confirmReplace or confirmEnd become non-null. grant gives a spot,
 * reports the outcome and bumps the reload counter whether or not it succeeded, which restarts the
 * load.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.data.VipRepository
import com.fensalia.core.util.Age
import com.fensalia.core.util.Vip
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * VIP spots for admins: who holds each spot and until when, plus a form to give a spot for free
 * and dialogs to replace or end a spot.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VipSpotsAdmin(onOpenProfile: (String) -> Unit, onMessage: (String) -> Unit) {
    // Scope for the give, replace and end work; it is cancelled when this composable leaves
    // composition.
    val scope = rememberCoroutineScope()
    val vip = remember { VipRepository() }
    val db = remember { FirebaseFirestore.getInstance() }
    var open by remember { mutableStateOf(false) }
    // The holder itself is handed to grant and the confirm handlers so they can bump it, and each
    // bump restarts the load effect below.
    val reloadState = remember { mutableIntStateOf(0) }
    val reload by reloadState
    // Null means a load is in progress, which is different from an empty list.
    var slots by remember { mutableStateOf<List<Vip.Slot>?>(null) }
    // Each holder's name, with their age and whether they're hidden, keyed by account id.
    val namesState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var names by namesState
    // Give-a-spot form (a free grant).
    var gender by remember { mutableStateOf(Vip.GENDERS.first()) }
    var vipRank by remember { mutableIntStateOf(1) }
    var uid by remember { mutableStateOf("") }
    var days by remember { mutableStateOf("30") }
    // Kept as a holder as well as a delegate so the launched give block gets the live value rather
    // than a copy.
    val workingState = remember { mutableStateOf(false) }
    var working by workingState
    // A grant waiting on confirmation to replace whoever holds that spot already.
    val confirmReplaceState = remember { mutableStateOf<PendingGrant?>(null) }
    var confirmReplace by confirmReplaceState
    val confirmEndState = remember { mutableStateOf<Vip.Slot?>(null) }
    var confirmEnd by confirmEndState

    // Keyed on both values, so toggling the section or bumping reload cancels any running load and
    // starts a new one.
    LaunchedEffect(open, reload) {
        if (!open) return@LaunchedEffect
        slots = null   // shows the progress indicator while reloading
        // Cancellation is rethrown so a load cut short by a restart stops instead of being
        // reported as a failure; any other error shows a message and leaves an empty list, so
        // every spot shows as free.
        val loaded = try { vip.all() } catch (e: CancellationException) { throw e } catch (e: Throwable) {
            onMessage("Couldn't load the VIP spots: ${e.message}"); emptyList()
        }
        val found = mutableMapOf<String, String>()
        // Duplicate holders are read only once, one profile read after another; holderText catches
        // its own errors, so one bad read doesn't stop the rest.
        loaded.map { it.uid }.distinct().forEach { id -> found[id] = holderText(db, id) }
        // Names are set before slots, so the rows that appear when slots becomes non-null already
        // have their labels.
        names = found
        slots = loaded
    }

    Column(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("VIP spots", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            TextButton({ open = !open }) { Text(if (open) "Hide" else "Show") }
        }
        if (!open) return@Column

        // Read once per composition, so every row is judged against the same moment and the list
        // doesn't update as spots expire until something recomposes it.
        val now = System.currentTimeMillis()
        val current = slots
        if (current == null) {
            CircularProgressIndicator()
        } else {
            // Every spot, taken or not.
            for (g in Vip.GENDERS) for (r in Vip.RANKS) {
                // Only the first slot matching this gender and rank is looked at; if Vip.isActive
                // says it has run out, the spot shows as Free.
                val slot = current.firstOrNull { it.gender == g && it.rank == r }
                    ?.takeIf { Vip.isActive(it, now) }
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("${Vip.groupLabel(g)} #$r (\$${Vip.priceDollars(r)})", fontWeight = FontWeight.SemiBold)
                        if (slot == null) {
                            Text("Free", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                        } else {
                            val who = names[slot.uid] ?: "Someone"
                            Text("$who until ${Vip.dateText(slot.untilMillis)} · ${Vip.sourceText(slot.source)}",
                                style = MaterialTheme.typography.bodySmall)
                            Text(slot.uid, style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                        }
                    }
                    if (slot != null) {
                        TextButton({ onOpenProfile(slot.uid) }) { Text("Open") }
                        // Spots bought with hearts can't be ended from here.
                        if (!Vip.boughtWithHearts(slot))
                            TextButton({ confirmEnd = slot }) { Text("End") }
                    }
                }
            }
        }

        Text("Give a spot (free)", Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for (g in Vip.GENDERS) FilterChip(gender == g, { gender = g }, label = { Text(Vip.groupLabel(g)) })
            for (r in Vip.RANKS) FilterChip(vipRank == r, { vipRank = r }, label = { Text("#$r") })
        }
        // Trimmed on every change, so spaces typed or pasted around the id never reach the grant.
        OutlinedTextField(uid, { uid = it.trim() }, Modifier.fillMaxWidth(),
            label = { Text("Their account id") }, singleLine = true)
        // Non-digits are dropped and the text is capped at two characters, so typing "4a5b6"
        // leaves "45"; whether that count is allowed is decided by Vip.grantDays.
        OutlinedTextField(days, { days = it.filter(Char::isDigit).take(2) }, Modifier.fillMaxWidth(),
            label = { Text("Days") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true)
        Button({
            val granted = Vip.grantDays(days)
            // Taken at click time so changes to the form while the grant runs don't change what is
            // granted.
            val g = gender; val r = vipRank; val u = uid
            when {
                granted == null -> onMessage("Days must be a whole number from 1 to 31.")
                else -> {
                    working = true
                    // working is set before launching so the button turns off at once and a double
                    // tap can't start a second grant.
                    scope.launch(block = AdminVipGive(db, u, g, onMessage, vip, r, granted,
                        namesState, confirmReplaceState, reloadState, workingState))
                }
            }
        }, Modifier.fillMaxWidth().padding(top = 6.dp), enabled = !working && uid.isNotBlank()) {
            Text(if (working) "Working…" else "Give ${Vip.groupLabel(gender)} #$vipRank")
        }
    }

    // The dialog stays up as long as confirmReplaceState holds a pending grant; dismissing it
    // clears the pending grant without granting.
    confirmReplace?.let { pending ->
        AlertDialog(
            onDismissRequest = { confirmReplace = null },
            confirmButton = {
                TextButton(AdminVipReplaceConfirm(scope, confirmReplaceState, pending, onMessage, vip,
                    reloadState)) { Text("Replace it") }
            },
            dismissButton = {
                TextButton(remember { AdminVipReplaceCancel(confirmReplaceState) }) { Text("Leave it") }
            },
            title = { Text("Replace ${Vip.groupLabel(pending.gender)} #${pending.rank}?") },
            text = {
                val whose = names[pending.replacing.uid] ?: "someone else"
                Text("It's $whose's until ${Vip.dateText(pending.replacing.untilMillis)}" +
                    (if (pending.replacing.source != "admin") " (they bought it)" else "") +
                    ". Give it to ${pending.name} for ${pending.days} days instead? " +
                    "They lose it straight away.")
            },
        )
    }

    // Works like the replace dialog, keyed on the slot stored by an End button.
    confirmEnd?.let { slot ->
        AlertDialog(
            onDismissRequest = { confirmEnd = null },
            confirmButton = {
                TextButton(AdminVipEndConfirm(scope, confirmEndState, onMessage, vip, slot,
                    reloadState)) { Text("End it") }
            },
            dismissButton = {
                TextButton(remember { AdminVipEndCancel(confirmEndState) }) { Text("Leave it") }
            },
            title = { Text("End ${Vip.groupLabel(slot.gender)} #${slot.rank} now?") },
            text = { Text("${names[slot.uid] ?: "Whoever has it"} loses the spot now, and it's free again.") },
        )
    }
}

/** Gives the spot, reports the outcome through onMessage, then bumps reload so the list refreshes. */
internal suspend fun grant(
    onMessage: (String) -> Unit, vip: VipRepository, reload: MutableIntState,
    g: String, r: Int, uid: String, days: Int, who: String,
) {
    // Any failure, including cancellation, becomes a message instead of being thrown.
    try {
        val slot = vip.grant(g, r, uid, days)
        onMessage("Gave ${Vip.groupLabel(g)} #$r to $who until ${Vip.dateText(slot.untilMillis)}.")
    } catch (e: Throwable) { onMessage("Couldn't give the spot: ${e.message}") }
    // Bumped after success or failure, so an open list reloads either way and shows what the store
    // now holds.
    reload.intValue++
}

/** "Name, age" for a spot holder's dating profile, with " · hidden" if the profile is hidden.
 *  "(no dating profile)" if the account has none, and "(couldn't load)" on a read error. */
internal suspend fun holderText(db: FirebaseFirestore, uid: String): String = try {
    // Reads the holder's document from the d_profiles collection, using the account id as the
    // document id.
    val d = db.collection("d_profiles").document(uid).get().await()
    if (!d.exists()) "(no dating profile)"
    else {
        // A missing birth year or month is passed to Age.years as 0.
        val age = Age.years((d.getLong("birthYear") ?: 0L).toInt(), (d.getLong("birthMonth") ?: 0L).toInt())
        // A missing name gives an empty name, so the text starts with ", " and the age; with name
        // "Ana", an age of 29 and hidden set to true, the result is "Ana, 29 · hidden".
        val name = d.getString("name") ?: ""
        "$name, $age" + if (d.getBoolean("hidden") == true) " · hidden" else ""
    }
} catch (e: Throwable) { "(couldn't load)" }
