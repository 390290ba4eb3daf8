/*
 * Lays out the Lounge screen: room chips and notices, the composer, a paged feed of post cards,
 * the report dialog and the picture viewers. One remembered LoungeModel holds the shared state.
 * Composables read its fields, and the small action classes in this package change them, so a
 * change to the model recomposes whatever reads it. Data comes in through loadAll and restartFeed
 * and is listed from model.shown(). User actions go out through the composer's post path or a
 * card's menu and dialogs. Each dialog is driven by a remembered flag or text: setting it shows
 * the dialog and clearing it hides it.
 */
package com.fensalia.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensalia.core.data.LoungeRepository
import com.fensalia.core.media.BotGate
import com.fensalia.core.media.GifFrames
import com.fensalia.core.media.GifMovie
import com.fensalia.core.media.LoungePictures
import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.MediaException
import com.fensalia.core.media.RejectReason
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.Discussions
import com.fensalia.core.util.Lounge
import com.fensalia.core.util.LoungeText
import com.google.firebase.firestore.FirebaseFirestoreException
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Lounge of [edition]: its rules to join, the room, the composer, notices and the feed. A tap on an author opens [onOpenProfile]. */
@Composable
fun LoungeScreen(edition: LoungeEdition, onOpenProfile: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The model is remembered once per composition of this screen, so it and its scope last as
    // long as the screen; the DisposableEffect below closes it.
    val model = remember { LoungeModel(context, edition, scope) }
    val notice = remember { mutableStateOf<String?>(null) }
    // The effect is keyed on the model, so loading runs once when the screen enters rather than on
    // every recomposition; loadAll is called before restartFeed.
    LaunchedEffect(model) {
        model.loadAll()
        model.restartFeed()
    }
    // Calls model.close when the screen leaves composition, pairing with the loading effect above.
    DisposableEffect(model) { onDispose { model.close() } }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        // The Posts/Discussions chips appear only when model.discShown is true; picking one goes
        // through model.pickSub.
        if (model.discShown) Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(model.postsShowing, { model.pickSub(Discussions.SUB_POSTS) }, label = { Text(Discussions.TAB_POSTS) })
            FilterChip(!model.postsShowing, { model.pickSub(Discussions.SUB_DISC) }, label = { Text(Discussions.TAB_DISC) })
        }
        // return@Column ends the column early, so the room chips, notices, composer and feed are
        // skipped while Discussions shows; the rules sheet and notice dialog after the column are
        // unaffected.
        if (!model.postsShowing) {
            DiscussionsPane(model, onOpenProfile)
            return@Column
        }
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(model.room == Lounge.ROOM_NEAR, { model.pickRoom(Lounge.ROOM_NEAR) }, label = { Text("Near me") })
            FilterChip(model.room == Lounge.ROOM_ALL, { model.pickRoom(Lounge.ROOM_ALL) }, label = { Text("Everyone") })
        }
        Text(
            if (model.room == Lounge.ROOM_NEAR) Lounge.NEAR_SUBTITLE else Lounge.ALL_SUBTITLE,
            color = Color.Gray, style = MaterialTheme.typography.bodySmall,
        )
        // Each notice below is cleared from its own OK button by a call back into the model, and
        // disappears on the next recomposition.
        model.loadError?.let { Text(it, color = Danger) }
        if (model.memeApproved) LoungeNotice(Lounge.MEME_APPROVED) { model.memeApproved = false }
        model.memeRejected.forEach { LoungeNotice(RejectReason.loungeNotice(it.reason)) { model.acknowledgeRejected(it) } }
        // There is one line per waiting picture; the reason map is looked up by that entry and may
        // give null, which pendingPicText receives as is.
        model.pendingFile.forEach { Text(Lounge.pendingPicText(model.pendingFileWhy[it]), style = MaterialTheme.typography.bodySmall) }
        model.picNote?.let { LoungeNotice(it) { model.picNote = null } }
        val profile = model.profile
        // Until model.loaded, neither the composer nor the no-profile text appears; after that, a
        // missing or hidden profile gets the text instead of the composer.
        if (model.loaded) {
            if (profile == null || profile.hidden) Text(Lounge.noProfileText(edition.ed), color = Color.Gray)
            else LoungeComposer(model, profile)
        }
        // weight(1f) gives the feed the height left over by the rows above; feed notices go into
        // the one notice state shown as an AlertDialog below.
        LoungeFeed(model, onOpenProfile, { notice.value = it }, Modifier.weight(1f))
    }
    // The sheet is drawn after the column, so the early return for Discussions does not hide it.
    if (model.showRules) LoungeRulesSheet(model)
    // Only one notice shows at a time: a new message replaces the old one, and OK or dismissing
    // clears it.
    notice.value?.let {
        AlertDialog(
            onDismissRequest = { notice.value = null },
            confirmButton = { TextButton(onClick = { notice.value = null }) { Text("OK") } },
            text = { Text(it) },
        )
    }
}

/** A notice with an OK that clears it. */
@Composable
private fun LoungeNotice(text: String, onOk: () -> Unit) {
    // The text takes the row's spare width, so the OK button stays at the end.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
        TextButton(onClick = onOk) { Text("OK") }
    }
}

/** The rules to agree to; "Got it" joins the Lounge. */
@Composable
fun LoungeRulesSheet(model: LoungeModel) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Dismissing only hides the sheet; the rules version is stored only by LoungeRulesSheetJoin on
    // a successful join.
    AlertDialog(
        onDismissRequest = { model.showRules = false },
        confirmButton = {
            Button(onClick = LoungeRulesSheetJoin(scope, busy, model, error), enabled = !busy.value) { Text("Got it") }
        },
        title = { Text("Lounge rules") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Lounge.rules(model.edition.ed).forEach { Bullet(it) }
                error.value?.let { Text(it, color = Danger) }
            }
        },
    )
}

/** Writing a post, with a picture when pictures are on: the bot checks it as it is picked. */
@Composable
fun LoungeComposer(model: LoungeModel, profile: LoungeRepository.MyProfile) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val focus = LocalFocusManager.current
    val text = remember { mutableStateOf("") }
    // prepared holds the picture already checked for posting and preparedNote the bot's note on
    // it; they are sent together in repo.post and cleared together.
    val prepared = remember { mutableStateOf<LoungePictures.Prepared?>(null) }
    val preparedNote = remember { mutableStateOf<BotNote?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val posting = remember { mutableStateOf(false) }
    val preparing = remember { mutableStateOf(false) }
    val confirmPolitics = remember { mutableStateOf(false) }
    val confirmFirst = remember { mutableStateOf(false) }
    // Only changes to this value matter, since it keys the LaunchedEffect below; each new value
    // relaunches it.
    val pickAgain = remember { mutableIntStateOf(0) }
    // One gate is shared by the picked-picture check and BotGateDialog at the end of this
    // composable.
    val gate = remember { BotGate() }
    // A null uri means the picker closed without a choice; otherwise the check runs in the
    // composer's scope and is cancelled if the composer leaves.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri != null) scope.launch(
            block = LoungeComposerCheckPicked(context, uri, model, error, preparing, gate, prepared, preparedNote, pickAgain),
        )
    }
    // Each bump of the counter reopens the picker.
    LaunchedEffect(pickAgain.intValue) {
        // Zero is the starting value, so the picker does not open when the composer first appears.
        if (pickAgain.intValue > 0) picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
    Column(Modifier.padding(vertical = 4.dp)) {
        // The supporting text only shows the count against Lounge.TEXT_MAX; onValueChange accepts
        // input of any length.
        OutlinedTextField(
            value = text.value,
            onValueChange = { text.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Say something to the room") },
            supportingText = { Text("${text.value.length}/${Lounge.TEXT_MAX}") },
        )
        prepared.value?.let { p ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The thumbnail is decoded once per prepared picture; a failed decode gives null
                // to PhotoImage.
                PhotoImage(remember(p) { runCatching { LoungePictures.decode(p.thumb) }.getOrNull() }, Modifier.height(64.dp).aspectRatio(1f))
                // The bot's note is cleared with the picture, so a later post never carries a note
                // for a picture that was removed.
                TextButton(onClick = { prepared.value = null; preparedNote.value = null }) { Text("Remove picture") }
            }
        }
        if (preparing.value) Text("Checking the picture…", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        error.value?.let { Text(it, color = Danger) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Before the picker opens, postBlocker is checked with pic = true and then
            // reviewBlocker, so a blocked user sees the reason instead of picking a picture.
            if (model.picsOn) {
                TextButton(onClick = {
                    val now = System.currentTimeMillis()
                    val blocker = Lounge.postBlocker(model.postState(now), now, model.today, true) ?: model.reviewBlocker(now)
                    if (blocker != null) error.value = blocker
                    else picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }) { Text("Add picture") }
                // Pictures left today are shown only after the counters have loaded.
                model.counters?.let {
                    Text(Lounge.picsLeftText(Lounge.picsLeftToday(it, model.today)), color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
            }
            Box(Modifier.weight(1f))
            // The button is enabled only when nothing is posting or preparing and there is
            // non-blank text or a picture; a picture alone is enough.
            Button(
                enabled = !posting.value && !preparing.value && (text.value.isNotBlank() || prepared.value != null),
                onClick = {
                    val step = Lounge.postStep(
                        model.prefs.getInt("loungeRulesVersion", 0), text.value, model.prefs.getBoolean("loungeFirstPostSeen", false),
                    )
                    when (step) {
                        Lounge.PostStep.RULES -> model.showRules = true
                        Lounge.PostStep.POLITICS_WARNING -> confirmPolitics.value = true
                        Lounge.PostStep.FIRST_POST -> confirmFirst.value = true
                        Lounge.PostStep.POST -> scope.launch(
                            block = LoungeComposerPost(model, context, profile, focus, text, prepared, error, posting, preparedNote),
                        )
                    }
                },
            ) { Text(if (posting.value) "Posting…" else "Post") }
        }
    }
    // "Post anyway" goes through LoungeComposerPostAnyway, which also receives confirmFirst along
    // with the post states.
    if (confirmPolitics.value) {
        AlertDialog(
            onDismissRequest = LoungeComposerPoliticsDismiss(confirmPolitics),
            confirmButton = {
                TextButton(onClick = LoungeComposerPostAnyway(
                    model, scope, confirmPolitics, text, confirmFirst, context, profile, focus, prepared, error, posting, preparedNote,
                )) { Text("Post anyway") }
            },
            dismissButton = { TextButton(onClick = LoungeComposerPoliticsDismiss(confirmPolitics)) { Text("Cancel") } },
            title = { Text(Lounge.POLITICS_WARNING_TITLE) },
            text = { Text(Lounge.POLITICS_WARNING) },
        )
    }
    // In the Near room, the first-post text adds Lounge.NEAR_WARNING after the public sentence.
    if (confirmFirst.value) {
        AlertDialog(
            onDismissRequest = LoungeComposerFirstPostDismiss(confirmFirst),
            confirmButton = {
                TextButton(onClick = LoungeComposerFirstPostConfirm(
                    model, scope, confirmFirst, context, profile, focus, text, prepared, error, posting, preparedNote,
                )) { Text("Post it") }
            },
            dismissButton = { TextButton(onClick = LoungeComposerFirstPostDismiss(confirmFirst)) { Text("Cancel") } },
            title = { Text("Your first post") },
            text = { Text(Lounge.PUBLIC_SENTENCE + if (model.room == Lounge.ROOM_NEAR) " " + Lounge.NEAR_WARNING else "") },
        )
    }
    // Shows the gate's dialog for checks started from the picker.
    BotGateDialog(gate)
}

/**
 * Sends the composed post when nothing stops it, then clears the composer and brings the counters,
 * the waiting pictures and the feed up to date. A refused post says why.
 */
internal suspend fun loungeComposerDoPost(
    model: LoungeModel,
    context: Context,
    profile: LoungeRepository.MyProfile,
    focus: FocusManager,
    text: MutableState<String>,
    prepared: MutableState<LoungePictures.Prepared?>,
    error: MutableState<String?>,
    posting: MutableState<Boolean>,
    preparedNote: MutableState<BotNote?>,
) {
    val now = System.currentTimeMillis()
    val pic = prepared.value != null
    // The checks run in order and the first message wins: posting limits, then the trimmed text,
    // then the profile name, then picture review only when a picture is attached. Example: a user
    // over the limit with bad text sees only the limit message.
    val blocker = Lounge.postBlocker(model.postState(now), now, model.today, pic)
        ?: LoungeText.check(text.value.trim(), pic, strict = true)?.message
        ?: LoungeText.nameProblem(profile.name)?.message
        ?: if (pic) model.reviewBlocker(now) else null
    if (blocker != null) {
        error.value = blocker
        return
    }
    // The old error is cleared only after every check passes, so a refused attempt keeps showing
    // its reason.
    error.value = null
    posting.value = true
    try {
        model.repo.post(model.room, profile, text.value, prepared.value, preparedNote.value)
        // The composer is cleared only after the repository accepted the post; a throw keeps the
        // text and picture for another try.
        text.value = ""
        prepared.value = null
        preparedNote.value = null
        focus.clearFocus()
        if (pic) model.picNote = Lounge.PIC_AFTER_POST
        // Counters and pending lists are reloaded so the limits and waiting-picture notices
        // include the new post.
        model.refreshCounters()
        model.pendingLive = model.repo.pendingLive()
        model.pendingFile = model.repo.pendingFile()
        model.pendingFileWhy = model.repo.pendingFileWhy()
        // The feed is restarted here only when config.listenLive is false.
        if (!model.config.listenLive) model.restartFeed()
        // Incrementing the tick makes LoungeFeed's keyed effect scroll the list to the top.
        model.scrollTopTick++
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the scope still cancels, rather than showing a post error.
        throw e
    } catch (e: FirebaseFirestoreException) {
        // Only FAILED_PRECONDITION and PERMISSION_DENIED are treated as a refused post; any other
        // code gets the generic message.
        if (e.code != FirebaseFirestoreException.Code.FAILED_PRECONDITION && e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) {
            error.value = Lounge.COULD_NOT_POST
            return
        }
        // A ROOM_BUSY message marks the room full. The user's own posts are then reloaded, with
        // any failure ignored, so refusedPostText works from fresh state.
        if (e.message == Lounge.ROOM_BUSY) model.roomFull = true
        runCatching { model.reloadMine() }
        error.value = Lounge.refusedPostText(model.postState(now), now, model.today, pic)
    } catch (e: MediaException) {
        // A media error gives its own message; a null message falls back to COULD_NOT_POST.
        error.value = e.message ?: Lounge.COULD_NOT_POST
    } catch (e: Exception) {
        error.value = Lounge.COULD_NOT_POST
    } finally {
        // posting is cleared on every path, including the early return inside the catch.
        posting.value = false
    }
}

/** The room's posts, newest first; older pages load as the list nears its end; pulling down loads it all again. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoungeFeed(model: LoungeModel, onOpenProfile: (String) -> Unit, onNotice: (String) -> Unit, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val refreshing = remember { mutableStateOf(false) }
    // posts is read from model.shown() on each recomposition and is also a key of the paging
    // effect below.
    val posts = model.shown()
    // Tick 0 is the starting value, so the list is not scrolled when the feed first appears.
    LaunchedEffect(model.scrollTopTick) { if (model.scrollTopTick > 0) listState.scrollToItem(0) }
    // This restarts whenever the list state or the shown posts change; LoungeFeedNearEnd is read
    // as a snapshot flow whose values LoungeFeedLoadOlder collects.
    LaunchedEffect(listState, posts) {
        snapshotFlow(LoungeFeedNearEnd(listState, posts)).collect(LoungeFeedLoadOlder(model))
    }
    PullToRefreshBox(
        isRefreshing = refreshing.value,
        onRefresh = {
            scope.launch {
                // The refresh indicator stays on from the start of loadAll to the end of
                // restartFeed.
                refreshing.value = true
                model.loadAll()
                model.restartFeed()
                refreshing.value = false
            }
        },
        modifier = modifier,
    ) {
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            // A feed error is shown as the first item, above the posts.
            model.feedError?.let { item { LoungeFeedErrorItem(it)(this) } }
            // The empty text appears only once the feed has loaded, so a list that is still
            // loading shows no message.
            if (model.feedLoaded && posts.isEmpty()) {
                item { Text("No posts here yet.", Modifier.padding(8.dp), color = Color.Gray) }
            }
            // Each row is keyed by its post through LoungeFeedPostKey, so remembered row state
            // follows the post rather than its index when posts are inserted above it.
            items(
                posts.size,
                key = LoungeFeedKeyAt(LoungeFeedPostKey, posts),
                contentType = LoungeFeedContentTypeAt(LoungeFeedNoContentType, posts),
            ) { LoungeFeedRow(posts, model, onOpenProfile, onNotice)(this, it) }
            // The footer is always the last item, after any posts.
            item { LoungeFeedFooter(model, posts)(this) }
        }
    }
}

/** One post: its author (a tap opens their profile), when, the text and picture, and a menu to delete, report or block. */
@Composable
fun LoungePostCard(model: LoungeModel, post: Lounge.Post, onOpenProfile: (String) -> Unit, onNotice: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // mine compares the author id with the user's and decides which menu items appear.
    val mine = post.from == model.me
    val menu = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    val report = remember { mutableStateOf(false) }
    val confirmBlock = remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(Modifier.padding(start = 12.dp, bottom = 12.dp, end = 4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    Lounge.authorName(post.name),
                    Modifier.clickable(onClick = LoungePostCardOpenAuthor(onOpenProfile, post)),
                    fontWeight = FontWeight.Bold,
                )
                // The age is computed from the clock at composition time, so it only changes when
                // the card recomposes.
                Text(
                    "  " + Lounge.ago(post.createdAt, System.currentTimeMillis()), Modifier.weight(1f),
                    color = Color.Gray, style = MaterialTheme.typography.bodySmall,
                )
                Box {
                    IconButton(onClick = LoungePostCardMenuOpen(menu)) {
                        Icon(Icons.Default.MoreVert, contentDescription = "More")
                    }
                    DropdownMenu(menu.value, onDismissRequest = LoungePostCardMenuDismiss(menu)) {
                        // The items only raise this card's flags; the dialogs below react to them.
                        LoungePostCardMenuItems(mine, post, model, onNotice, menu, confirmDelete, report, confirmBlock)(this)
                    }
                }
            }
            if (post.text.isNotEmpty()) Text(post.text, Modifier.padding(end = 8.dp))
            // picShow decides per post and viewer; in an adult edition, SHOW is replaced by a text
            // unless adultPics is on.
            when (Lounge.picShow(post, model.me)) {
                Lounge.PicShow.NONE -> {}
                Lounge.PicShow.HELD -> Text(Lounge.PIC_HELD, color = Color.Gray)
                Lounge.PicShow.SHOW ->
                    if (model.edition.adult && !model.adultPics) Text(Lounge.ADULT_PIC_OFF, color = Color.Gray) else LoungePicture(post)
                Lounge.PicShow.WAITING_MINE -> Text(Lounge.PIC_WAITING_MINE, color = Color.Gray)
                Lounge.PicShow.WAITING_OTHERS -> Text(Lounge.PIC_WAITING_OTHERS, color = Color.Gray)
            }
        }
    }
    // On close the report flag drops and the reported set is reloaded, whether or not a report was
    // sent.
    if (report.value) {
        LoungeReportDialog(model, post.from, post.name, "You already reported this post.", { reason, details ->
            model.repo.report(post, reason, details)
        }) {
            report.value = false
            model.reported = model.repo.reportedByMe()
        }
    }
    // The block dialog shows while confirmBlock is set; both Cancel and dismissing clear it.
    if (confirmBlock.value) {
        AlertDialog(
            onDismissRequest = LoungePostCardBlockDismiss(confirmBlock),
            confirmButton = { TextButton(onClick = LoungePostCardBlockConfirm(scope, confirmBlock, post, model, onNotice)) { Text("Block") } },
            dismissButton = { TextButton(onClick = LoungePostCardBlockDismiss(confirmBlock)) { Text("Cancel") } },
            title = { Text("Block ${Lounge.authorName(post.name)}?") },
            text = { Text(Lounge.PUBLIC_SENTENCE) },
        )
    }
    // Confirming clears the flag first, then deletes in the card's scope.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = LoungePostCardDeleteDismiss(confirmDelete),
            confirmButton = { TextButton(onClick = LoungePostCardDeleteConfirm(scope, confirmDelete, model, post, onNotice)) { Text("Delete") } },
            dismissButton = { TextButton(onClick = LoungePostCardDeleteDismiss(confirmDelete)) { Text("Cancel") } },
            title = { Text("Delete this post?") },
        )
    }
}

/**
 * Reporting [writer]'s post or reply with [send]: a reason, details, and blocking them too when
 * [canBlock]. [already] is said when it was reported before.
 */
@Composable
fun LoungeReportDialog(
    model: LoungeModel,
    writer: String,
    writerName: String,
    already: String,
    send: suspend (Lounge.ReportReason, String) -> LoungeRepository.ReportResult,
    discussions: Boolean = false,
    canBlock: Boolean = true,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val reason = remember { mutableStateOf<Lounge.ReportReason?>(null) }
    val details = remember { mutableStateOf("") }
    // The also-block box starts ticked whenever blocking is allowed.
    val alsoBlock = remember { mutableStateOf(canBlock) }
    val sending = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val blockedNow = remember { mutableStateOf(false) }
    val done = remember { mutableStateOf<String?>(null) }

    // Every exit uses close: writer is added to model.blocked only if a block succeeded inside
    // this dialog, then onDismiss runs.
    fun close() {
        if (blockedNow.value) model.blocked = model.blocked + writer
        onDismiss()
    }

    AlertDialog(
        onDismissRequest = ::close,
        confirmButton = {
            if (done.value != null) {
                TextButton(onClick = ::close) { Text("OK") }
            } else {
                TextButton(
                    enabled = reason.value != null && !sending.value,
                    onClick = LoungeReportDialogSend(
                        model, discussions, scope, reason, error, sending, send, canBlock, already, details, alsoBlock,
                        writer, writerName, blockedNow, done,
                    ),
                ) { Text("Send report") }
            }
        },
        dismissButton = { if (done.value == null) TextButton(onClick = ::close) { Text("Cancel") } },
        title = { Text(if (done.value != null) "Thank you" else "Report") },
        text = {
            val result = done.value
            if (result != null) {
                Text(result)
            } else {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The selection and text handlers are remembered, so the same instances
                    // survive recomposition and write the shared states.
                    RadioList(
                        options = Lounge.reportReasons(model.edition.ed).map { it to it.label },
                        selected = reason.value,
                        onSelect = remember { LoungeReportDialogSelectReason(reason) },
                    )
                    OutlinedTextField(
                        value = details.value,
                        onValueChange = remember { LoungeReportDialogSetDetails(details) },
                        label = { Text("More details (optional)") },
                    )
                    // The checkbox appears only when blocking is allowed; LoungeReportDialogSend
                    // also checks canBlock before blocking.
                    if (canBlock) CheckRow(alsoBlock.value, "Also block them", remember { LoungeReportDialogSetAlsoBlock(alsoBlock) })
                    error.value?.let { Text(it, color = Danger) }
                    Text("If you're in danger, call 911.", color = Danger, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
    )
}

/** A post's picture from the media server, a still at feed size (a GIF shows its first frame); a tap opens it full size. */
@Composable
fun LoungePicture(post: Lounge.Post) {
    val context = LocalContext.current
    // These states are keyed on post.pic, so a card that gets another picture starts over from
    // loading.
    val file = remember(post.pic) { mutableStateOf<File?>(null) }
    val bitmap = remember(post.pic) { mutableStateOf<Bitmap?>(null) }
    val gone = remember(post.pic) { mutableStateOf(false) }
    val full = remember { mutableStateOf(false) }
    LaunchedEffect(post.pic) {
        try {
            // The file is fetched first and then decoded on the IO dispatcher; a null decode or
            // any exception marks the picture gone.
            val f = MediaClient(context).file(post.pic)
            bitmap.value = withContext(Dispatchers.IO, LoungePictureDecode(f))
            // file is set after the decode attempt, and the full-size tap stays off until then.
            file.value = f
            gone.value = bitmap.value == null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            gone.value = true
        }
    }
    // The ratio is width over height clamped to 0.5..2. Example: 4000×1000 gives 4, clamped to 2;
    // a missing size gives 1.
    val ratio = if (post.picW > 0 && post.picH > 0) (post.picW.toFloat() / post.picH).coerceIn(0.5f, 2f) else 1f
    Box(Modifier.fillMaxWidth().padding(top = 8.dp, end = 8.dp).aspectRatio(ratio).clickable(enabled = file.value != null) { full.value = true }) {
        PhotoImage(bitmap.value, Modifier.fillMaxSize(), crop = false, placeholder = if (gone.value) Lounge.PIC_GONE else "Loading…")
        if (post.isGif) PictureBadge("GIF", Modifier.align(Alignment.TopStart).padding(8.dp))
    }
    val f = file.value
    // Full size opens only once the file is known; closing clears full.
    if (full.value && f != null) LoungeFullPicture(f, post.isGif) { full.value = false }
}

/** A picture full size on black, a GIF playing; a tap closes it. */
@Composable
fun LoungeFullPicture(file: File, gif: Boolean, onDismiss: () -> Unit) {
    val bitmap = remember(file) { mutableStateOf<Bitmap?>(null) }
    val movie = remember(file) { mutableStateOf<GifMovie?>(null) }
    val broken = remember(file) { mutableStateOf(false) }
    LaunchedEffect(file) {
        // A GIF is read as bytes and parsed into a movie, and a parse failure shows the broken
        // text. Any other picture is decoded into one bitmap.
        if (gif) {
            val bytes = withContext(Dispatchers.IO, LoungeFullPictureReadBytes(file))
            movie.value = runCatching { GifMovie.of(bytes, GifFrames.parse(bytes)) }.getOrNull()
            broken.value = movie.value == null
        } else {
            bitmap.value = withContext(Dispatchers.IO, LoungeFullPictureDecode(file))
        }
    }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black).clickable(onClick = onDismiss), contentAlignment = Alignment.Center) {
            movie.value?.let { GifPlayer(it, Modifier.fillMaxWidth()) }
            bitmap.value?.let { PhotoImage(it, Modifier.fillMaxWidth(), crop = false) }
            if (broken.value) Text(LoungeImageText.GIF_BROKEN, color = Color.White)
        }
    }
}

/** Plays [movie] frame by frame for as long as it is shown. */
@Composable
fun GifPlayer(movie: GifMovie, modifier: Modifier = Modifier) {
    // One bitmap is reused for every frame, with frame 0 drawn into it when it is created.
    val frame = remember(movie) { Bitmap.createBitmap(movie.width, movie.height, Bitmap.Config.ARGB_8888).also { movie.drawInto(it, 0) } }
    val tick = remember(movie) { mutableIntStateOf(0) }
    LaunchedEffect(movie) {
        // With a duration of zero or less nothing animates, and the first frame stays.
        if (movie.durationMs <= 0) return@LaunchedEffect
        // The first frame time becomes start. The loop then runs once per animation frame until
        // the effect is cancelled, giving LoungeGifPlayerDrawFrame the shared bitmap and tick.
        val start = withInfiniteAnimationFrameMillis(LoungeGifPlayerStartTime)
        while (true) withInfiniteAnimationFrameMillis(LoungeGifPlayerDrawFrame(movie, start, frame, tick))
    }
    // The same Bitmap is redrawn in place, so a new ImageBitmap wrapper is remembered per tick
    // value to make Image show each new frame.
    Image(remember(tick.intValue) { frame.asImageBitmap() }, null, modifier, contentScale = ContentScale.Fit)
}
