/*
 * Renders the Lounge's discussion area. DiscussionsPane owns a DiscModel and shows either the
 * topic list or, while a topic is open, DiscussionsScreen for that topic; the open topic's id is
 * also saved so it can be reopened after the list reloads. SuggestDialog and the reply box both
 * check local blockers and text problems before calling the repository, and both refresh the
 * model's counters after a success. ReplyCard draws each reply with a menu whose delete, report
 * and block dialogs share per-card flags, and DiscBlockDialog hands blocking to
 * DiscussionsBlockConfirm.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fensalia.core.util.Discussions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** The Lounge's Discussions: the topics and my suggestions, or one topic with its replies. */
@Composable
fun DiscussionsPane(model: LoungeModel, onOpenProfile: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Created once and kept across recompositions, so the model and scope of the first composition
    // stay inside it.
    val disc = remember { DiscModel(model, scope) }
    // Only the open topic's id is saved, as a nullable String that survives recreation; it starts
    // as null.
    val savedOpen = rememberSaveable(init = DiscussionsSavedOpenInit)
    var suggesting by remember { mutableStateOf(false) }
    // Keyed on disc, which never changes here, so this runs once. After the reload, the saved id
    // is matched against the loaded topics; an id that is no longer listed sets open to null, and
    // the list shows.
    LaunchedEffect(disc) {
        disc.reload()
        savedOpen.value?.let { id -> disc.open = disc.topics.firstOrNull { it.id == id } }
    }
    // Copied to a local so the null check below can smart-cast, because disc.open is a mutable
    // property.
    val open = disc.open
    if (open != null) {
        // Back clears both the open topic and the saved id, so a recreated pane does not reopen
        // the topic.
        DiscussionsScreen(model, disc, open, onOpenProfile) { disc.open = null; savedOpen.value = null }
        // Returning here skips the list entirely while a topic is open.
        return
    }
    Column(Modifier.fillMaxSize()) {
        Text(Discussions.SUBTITLE, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        OutlinedButton(onClick = { suggesting = true }) { Text(Discussions.SUGGEST_BUTTON) }
        (disc.notice ?: disc.error)?.let { Text(it, color = Danger) }
        // My suggestions still waiting are listed here, each with a withdraw action that calls
        // deleteSuggestion.
        disc.waitingHere.forEach { s ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${s.title} · ${Discussions.WAITING_CHIP}", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { disc.deleteSuggestion(s) }) { Text(Discussions.WITHDRAW) }
            }
        }
        // The empty text waits for loaded, so it does not appear during the first fetch.
        if (disc.loaded && disc.shownTopics.isEmpty()) Text(Discussions.EMPTY_LIST, color = Color.Gray)
        LazyColumn(Modifier.weight(1f)) {
            // Topics are keyed by id; a click opens the topic and saves its id in the same step.
            items(disc.shownTopics, key = { it.id }) { t ->
                Column(Modifier.fillMaxWidth().clickable { disc.open = t; savedOpen.value = t.id }.padding(vertical = 8.dp)) {
                    if (t.pinned) Text(Discussions.PINNED_CHIP, style = MaterialTheme.typography.labelSmall)
                    Text(t.title, fontWeight = FontWeight.SemiBold)
                    // The last-activity text is measured from the time of this composition.
                    Text(Discussions.byLine(t, model.blocked) + " · " + Discussions.lastLine(t, System.currentTimeMillis()),
                        color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider()
            }
            // The load-more button sits as the final list item, only while disc.more is true.
            if (disc.more) item { TextButton(onClick = { disc.loadMore() }) { Text(Discussions.LOAD_MORE) } }
        }
    }
    // The dialog closes through its callback, which only clears suggesting.
    if (suggesting) SuggestDialog(model, disc) { suggesting = false }
}

/** Suggesting a topic; it shows once an admin approves it. */
@Composable
private fun SuggestDialog(model: LoungeModel, disc: DiscModel, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    var title by remember { mutableStateOf("") }
    var text by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var sending by remember { mutableStateOf(false) }
    // Outside dismissal is ignored while sending. On confirm, the checks run in order:
    // suggestBlocker, which may also raise the rules; then suggestProblem on the trimmed text;
    // then a free slot among my suggestions, excluding decided ones by id. Any refusal sets the
    // error and returns before anything is sent.
    AlertDialog(
        onDismissRequest = { if (!sending) onDismiss() },
        title = { Text(Discussions.SUGGEST_TITLE) },
        text = {
            Column {
                // capText is given one past TITLE_MAX, and the text check at send time sees
                // whatever it keeps; the text field below works the same way with TEXT_MAX.
                OutlinedTextField(title, { title = Discussions.capText(it, Discussions.TITLE_MAX + 1) }, label = { Text(Discussions.FIELD_TITLE) })
                OutlinedTextField(text, { text = Discussions.capText(it, Discussions.TEXT_MAX + 1) }, label = { Text(Discussions.FIELD_TEXT) })
                error?.let { Text(it, color = Danger) }
            }
        },
        confirmButton = {
            TextButton(enabled = !sending, onClick = {
                val now = System.currentTimeMillis()
                val blocker = Discussions.suggestBlocker(model.discState(), disc.ed, now, model.today, Discussions.waiting(disc.mine))
                val problem = blocker?.text ?: Discussions.suggestProblem(title.trim(), text.trim(), true)
                if (blocker?.rules == true) model.showRules = true
                if (problem != null || blocker != null) { error = problem; return@TextButton }
                val slot = Discussions.freeSlot(model.me, disc.mine, disc.decidedHere.map { it.id }.toSet())
                    ?: run { error = Discussions.TOO_MANY_WAITING; return@TextButton }
                sending = true
                scope.launch {
                    // My suggestions and the counters are refreshed before the sent notice is set
                    // and the dialog closes, so the next suggestion's slot and waiting checks see
                    // the new entry.
                    try {
                        disc.repo.suggest(slot, model.profile?.name.orEmpty(), title.trim(), text.trim())
                        disc.refreshMine()
                        model.refreshCounters()
                        disc.notice = Discussions.SUGGEST_SENT
                        onDismiss()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // The refusal text is rebuilt with the time taken at the click. sending is
                        // reset only here, because a success closes the dialog.
                        error = Discussions.refusedSuggestText(model.discState(), disc.ed, now, model.today, Discussions.waiting(disc.mine))
                        sending = false
                    }
                }
            }) { Text(Discussions.SUGGEST_SEND) }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !sending) { Text("Cancel") } },
    )
}

/** One topic: its text, the replies (mine always, others' unless hidden, blocked or reported), and replying. */
@Composable
fun DiscussionsScreen(model: LoungeModel, disc: DiscModel, topic: Discussions.Topic, onOpenProfile: (String) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Per-topic state, recreated when the topic id changes; it holds the replies, paging fields,
    // notice and an updated copy of the topic.
    val state = remember(topic.id) { TopicState(topic) }
    var typed by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    // Fetches the first page on entry and again whenever state.sentTick changes, merging the page
    // into the replies already held rather than replacing them. runCatching also catches
    // cancellation, so onFailure rethrows it before writing the error.
    LaunchedEffect(topic.id, state.sentTick) {
        runCatching { disc.repo.replyPage(topic.id, null) }
            .onSuccess { page -> state.replies = Discussions.mergePage(state.replies, page.replies); state.cursor = page.last; state.more = page.full; state.error = null; state.loaded = true }
            .onFailure { if (it is CancellationException) throw it; state.error = "Couldn't load the replies. Please try again." }
    }
    Column(Modifier.fillMaxSize()) {
        // Everything below reads state.topic, the copy updated after each reply, not the topic
        // parameter.
        ScreenTitle(state.topic.title, onBack)
        if (state.topic.text.isNotBlank()) Text(state.topic.text)
        Text(Discussions.byLine(state.topic, model.blocked), color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        if (state.topic.closed) Text(Discussions.CLOSED_NOTE, color = Color.Gray)
        state.notice?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        state.error?.let { Text(it, color = Danger) }
        // Filtered on every recomposition with the current blocked ids and disc.reported.
        val shown = state.replies.filter { Discussions.replyVisible(it, model.me, model.blocked, disc.reported) }
        if (state.loaded && shown.isEmpty()) Text(Discussions.NO_REPLIES, color = Color.Gray)
        LazyColumn(Modifier.weight(1f)) {
            items(shown, key = { it.id }) { r -> ReplyCard(model, disc, state, r, onOpenProfile) }
        }
        // The reply box exists only while state.topic.open is true.
        if (state.topic.open) Row(verticalAlignment = Alignment.CenterVertically) {
            // As in the suggestion fields, the draft is capped at one past REPLY_MAX.
            OutlinedTextField(typed, { typed = Discussions.capText(it, Discussions.REPLY_MAX + 1) },
                placeholder = { Text(Discussions.REPLY_HINT) }, modifier = Modifier.weight(1f))
            // The click first checks replyBlocker, which may raise the rules, then replyProblem on
            // the trimmed text; either refusal becomes the notice, and nothing is sent.
            Button(enabled = !sending && typed.isNotBlank(), onClick = {
                val now = System.currentTimeMillis()
                val blocker = Discussions.replyBlocker(model.discState(), disc.ed, now, model.today, state.topic.open)
                if (blocker?.rules == true) model.showRules = true
                val problem = blocker?.text ?: Discussions.replyProblem(typed.trim(), true)
                if (problem != null || blocker != null) { state.notice = problem; return@Button }
                sending = true
                scope.launch {
                    try {
                        // The repository returns my new reply, which is appended locally with
                        // appendMine instead of reloading the page.
                        val mine = disc.repo.reply(state.topic, model.profile?.name.orEmpty(), typed.trim())
                        state.replies = Discussions.appendMine(state.replies, mine)
                        // For example, a topic showing 4 replies becomes 5, with lastAt set to the
                        // new reply's createdAt; disc.touched then receives the updated topic.
                        state.topic = state.topic.copy(replies = state.topic.replies + 1, lastAt = mine.createdAt)
                        disc.touched(state.topic)
                        // The draft and notice are cleared only after success, so a refused reply
                        // keeps its text.
                        typed = ""
                        state.notice = null
                        model.refreshCounters()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // The refusal text is rebuilt with the click time, and the typed text
                        // stays for another try.
                        state.notice = Discussions.refusedReplyText(model.discState(), disc.ed, now, model.today, state.topic.open, false)
                    }
                    // Runs after success and after a caught failure.
                    sending = false
                }
            }) { Text(Discussions.SEND) }
        }
    }
}

/** A reply with its writer and a menu: delete mine; report or block someone else. */
@Composable
internal fun ReplyCard(model: LoungeModel, disc: DiscModel, state: TopicState, reply: Discussions.Reply, onOpenProfile: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // An own reply gets the delete item; anyone else's gets report and block.
    val mine = reply.from == model.me
    // Four flags, each remembered per card, for the open menu, the delete confirmation, the report
    // dialog and the block confirmation; the menu items flip them.
    val menu = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    val report = remember { mutableStateOf(false) }
    val confirmBlock = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // Tapping the author name opens the profile of the reply's sender.
            Text(
                com.fensalia.core.util.Lounge.authorName(reply.name), fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable(onClick = DiscussionsReplyOpenAuthor(onOpenProfile, reply)),
            )
            Text(reply.text)
            Text(com.fensalia.core.util.Lounge.ago(reply.createdAt, System.currentTimeMillis()), color = Color.Gray, style = MaterialTheme.typography.labelSmall)
        }
        IconButton(onClick = DiscussionsReplyMenuOpen(menu)) { Icon(Icons.Default.MoreVert, contentDescription = "More") }
        DropdownMenu(expanded = menu.value, onDismissRequest = DiscussionsReplyMenuClose(menu)) {
            DiscussionsReplyMenuItems(mine, reply, model, menu, confirmDelete, state, report, confirmBlock)(this)
        }
    }
    HorizontalDivider()
    // Confirm closes the dialog first, then deletes. Success drops the reply by id from local
    // state, and any failure shows the under-review notice.
    if (confirmDelete.value) AlertDialog(
        onDismissRequest = DiscussionsReplyDeleteDismiss(confirmDelete),
        text = { Text(Discussions.REPLY_DELETE_CONFIRM) },
        confirmButton = {
            TextButton(onClick = {
                confirmDelete.value = false
                scope.launch {
                    runCatching { disc.repo.deleteReply(reply.topic, reply.id) }
                        .onSuccess { state.replies = state.replies.filterNot { it.id == reply.id } }
                        .onFailure { state.notice = Discussions.REPLY_UNDER_REVIEW }
                }
            }) { Text("Delete") }
        },
        dismissButton = { TextButton(onClick = DiscussionsReplyDeleteDismiss(confirmDelete)) { Text("Cancel") } },
    )
    // Dismissing the report dialog, whether or not a report was sent, refetches disc.reported so
    // replyVisible can hide a reported reply.
    if (report.value) LoungeReportDialog(
        model, reply.from, reply.name, "You already reported this reply.",
        send = { reason, details -> disc.repo.reportReply(reply.topic, reply.id, reason, details) },
        discussions = true,
        onDismiss = { report.value = false; disc.reported = disc.repo.reportedByMe() },
    )
    // Notices from the block attempt land on the topic's notice line.
    if (confirmBlock.value) DiscBlockDialog(model, reply.from, reply.name, { state.notice = it }) { confirmBlock.value = false }
}

/** Confirms blocking a writer from Discussions. */
@Composable
internal fun DiscBlockDialog(model: LoungeModel, uid: String, name: String, onNotice: (String) -> Unit, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // DiscussionsBlockConfirm closes the dialog before the block request starts, so a failure can
    // only come back as a notice.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Block ${com.fensalia.core.util.Lounge.authorName(name)}?") },
        text = { Text("You won't see each other in the app.") },
        confirmButton = { TextButton(onClick = DiscussionsBlockConfirm(onDismiss, scope, uid, name, model, onNotice)) { Text("Block") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
