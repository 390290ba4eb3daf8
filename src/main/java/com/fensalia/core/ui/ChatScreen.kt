/*
 * Renders a chat room: ChatScreen collects a room's message flow from a ChatRepository, optionally
 * drops photo messages, and lays them out as grouped bubbles in a list that scrolls to the newest
 * item, with a composer or a closed notice below. Sending clears the draft at once and runs
 * sendChat in a coroutine, which reports a failure through the shared error text and puts the
 * draft back. Grouping compares send times with the Date? minus operator against
 * CHAT_GROUP_WINDOW_MS. PhotoBubble keeps its own reveal state per message, and ChatGlyph turns
 * two names into icons.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NorthEast
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.data.ChatRepository
import com.fensalia.core.data.Message
import com.fensalia.core.util.TimeText
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/** Shared chat UI. Photo messages are only listed when [showPhotos] is set; each photo
 *  shows as a covered tile until tapped. */
@Composable
fun ChatScreen(
    roomCollection: String,
    roomId: String,
    title: String,
    names: Map<String, String>,
    canSend: Boolean,
    closedText: String,
    onBack: () -> Unit,
    showPhotos: Boolean = false,
    header: @Composable () -> Unit = {},
    onSendPhoto: (() -> Unit)? = null,
    onReportPhoto: ((Message) -> Unit)? = null,
    titleContent: (@Composable RowScope.() -> Unit)? = null,
    menu: @Composable RowScope.() -> Unit = { },
) {
    // Keyed only on roomCollection, so changing roomId reuses the same repository, while a new
    // collection builds a new one.
    val repo = remember(roomCollection) { ChatRepository(roomCollection) }
    // Read once with no keys, so the uid stays fixed for as long as this screen stays in
    // composition.
    val me = remember { GoogleSignIn.uid() }
    val scope = rememberCoroutineScope()
    // Holds the latest load or send failure. Both the catch below and the send callback write to
    // it, and the later failure replaces the earlier one.
    var error by remember { mutableStateOf<String?>(null) }
    // The flow is rebuilt when either key changes. It starts as an empty list, so the first frame
    // can show the greeting. After catch handles an upstream failure the flow completes, and the
    // last emitted list stays on screen.
    val allMessages by remember(roomCollection, roomId) {
        repo.messages(roomId).catch { error = "Couldn't load the messages: ${it.message}" }
    }.collectAsState(emptyList())
    // Text messages are the ones with an empty photo string.
    val messages = if (showPhotos) allMessages else allMessages.filter { it.photo.isEmpty() }
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // Keyed on the count, so the list scrolls when messages are added or removed but not when one
    // changes in place. With 5 messages it scrolls to index 4. The greeting item never appears
    // alongside messages, so that index is always the last message.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1)
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // A custom title row replaces the plain ScreenTitle; both keep the back arrow first
        // and the [menu] trailing.
        if (titleContent == null) ScreenTitle(title, onBack, menu)
        else ScreenTitleRow(onBack, menu, titleContent)
        header()

        // weight(1f) gives the list all height the title, header, error and composer leave, which
        // keeps the composer at the bottom.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = listState,
        ) {
            // The greeting appears only in an empty room the user can post to. A closed, empty
            // room shows nothing here.
            if (messages.isEmpty() && canSend) {
                item {
                    Text(
                        "Say hi 💬",
                        modifier = Modifier.padding(vertical = 12.dp),
                        color = Color.Gray,
                    )
                }
            }
            // Stable keys let Compose keep each row's state, such as a revealed photo, attached to
            // its message as new ones arrive.
            items(
                count = messages.size,
                key = { index -> messageKey(messages[index]) },
            ) { index ->
                val msg = messages[index]
                val mine = msg.from == me
                val prev = messages.getOrNull(index - 1)
                // Consecutive messages from one sender within CHAT_GROUP_WINDOW_MS are grouped:
                // tighter spacing, and only the last of a run shows its time.
                val grouped = prev != null && prev.from == msg.from &&
                        msg.createdAt - prev.createdAt < CHAT_GROUP_WINDOW_MS
                // A message ends its run when the next one comes from someone else or comes a full
                // window later. The last message always ends one. Example: A at 10:00:00 and A at
                // 10:01:30 are 90,000 ms apart, under 120,000, so they group. A at 10:04:00 is
                // 150,000 ms after that, so 10:01:30 ends the run and shows its time.
                val runEnd = messages.getOrNull(index + 1)?.let { next ->
                    next.from != msg.from || next.createdAt - msg.createdAt >= CHAT_GROUP_WINDOW_MS
                } ?: true
                Column(
                    Modifier.padding(top = if (grouped) 2.dp else 6.dp),
                    horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
                ) {
                    // Only the first message of someone else's run is labelled. A sender missing
                    // from names falls back to "Neighbour".
                    if (!grouped && !mine) {
                        Text(
                            names[msg.from] ?: "Neighbour",
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.Gray,
                        )
                    }
                    // The arguments run topStart, topEnd, bottomEnd, bottomStart. Others' bubbles
                    // get a sharper 4 dp top-start corner under the name label, and own bubbles
                    // are round all over.
                    val bubbleShape = RoundedCornerShape(if (mine) 14.dp else 4.dp, 14.dp, 14.dp, 14.dp)
                    // Photo messages skip bubbleShape and the colours; PhotoBubble draws its own
                    // tile.
                    if (msg.photo.isNotEmpty()) {
                        PhotoBubble(msg, mine, onReportPhoto)
                    } else {
                        Text(
                            msg.text,
                            modifier = Modifier
                                .clip(bubbleShape)
                                .background(if (mine) appleBlue else systemFill)
                                .padding(horizontal = 12.dp, vertical = 7.dp),
                            color = if (mine) Color.White else Color.Unspecified,
                        )
                    }
                    if (runEnd) {
                        Text(
                            chatMessageTime(msg.createdAt),
                            Modifier.padding(top = 1.dp, start = 4.dp, end = 4.dp),
                            style = MaterialTheme.typography.labelSmall, color = Color.Gray,
                        )
                    }
                }
            }
        }
        // The error sits between the list and the composer, so it stays visible while typing.
        error?.let { Text(it, color = Danger, style = MaterialTheme.typography.bodySmall) }

        if (canSend) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (onSendPhoto != null) {
                    // Only shown when a callback is given. Picking and sending the photo is left
                    // to the caller.
                    TextButton(onClick = onSendPhoto) { ChatGlyph("photo", size = 16, color = Color.Gray) }
                }
                // take(1000) truncates longer input, including pasted text, rather than rejecting
                // it.
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it.take(1000) },
                    modifier = Modifier.weight(1f),
                    placeholder = { ChatGlyph("Message") },
                    maxLines = 4,
                )
                Spacer(Modifier.width(8.dp))
                // The text is copied before the field is cleared, so the coroutine sends what was
                // typed. The button is disabled for blank input, so whitespace alone can't be
                // sent.
                Button(
                    onClick = {
                        val text = input
                        input = ""
                        scope.launch {
                            // On failure the draft callback writes the unsent text back into the
                            // field, replacing anything typed since.
                            sendChat(repo, roomId, text, { error = it }, { input = it })
                        }
                    },
                    enabled = input.isNotBlank(),
                ) { ChatGlyph("up-right-arrow") }
            }
        } else {
            Text(closedText, modifier = Modifier.padding(8.dp), color = Color.Gray)
        }
    }
}

/** A photo message: covered by a tap-to-view tile until revealed, then shown size-capped
 *  with a hide button and, for photos from others, a report button. */
@Composable
internal fun PhotoBubble(msg: Message, mine: Boolean, onReport: ((Message) -> Unit)?) {
    // Keyed on msg.id, so a different message reusing this slot starts covered again. The state is
    // lost once the row leaves composition.
    var revealed by remember(msg.id) { mutableStateOf(false) }
    if (!revealed) {
        Box(
            Modifier
                .size(width = 200.dp, height = 240.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFF424242))
                .clickable { revealed = true },
            contentAlignment = Alignment.Center,
        ) {
            Text("🔞 Tap to view", color = Color.White)
        }
    } else {
        Column(horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
            Base64Image(
                msg.photo,
                Modifier
                    .widthIn(max = 280.dp)
                    .heightIn(max = 360.dp)
                    .clip(RoundedCornerShape(14.dp)),
                false,
            )
            Row(verticalAlignment = Alignment.Top) {
                // Hide covers the photo again. The view can switch back and forth any number of
                // times.
                TextButton(onClick = { revealed = false }) { Text("Hide", color = Color.White) }
                // Report shows only for others' photos and only when a report callback exists.
                if (!mine && onReport != null) {
                    TextButton(onClick = { onReport(msg) }) { Text("Report", color = Color.White) }
                }
            }
        }
    }
}

/** Messages from one sender closer together than this are grouped. */
internal const val CHAT_GROUP_WINDOW_MS = 2 * 60_000L

/**
 * The fill for own bubbles, behind white text; systemFill is the fill for others' bubbles.
 */
internal val appleBlue = Color(0xFF007AFF)
internal val systemFill = Color(0xFFE9E9EB)

internal fun messageKey(message: Message): Any = ChatMessageKey(message)

/** Milliseconds between two send times; a time not yet set by the server counts as 0. */
internal operator fun Date?.minus(other: Date?): Long = (this?.time ?: 0L) - (other?.time ?: 0L)

/** A message's time as shown under its run. */
internal fun chatMessageTime(date: Date?): String = TimeText.whenText(date)

/** Send a message, handing it back if it couldn't be delivered. */
internal suspend fun sendChat(
    repo: ChatRepository, roomId: String, text: String, onError: (String) -> Unit, onDraft: (String) -> Unit,
) {
    // runCatching also catches coroutine cancellation, so it is rethrown. That lets leaving the
    // screen stop the send instead of showing a false error. The error is reported before the
    // draft is restored.
    runCatching { repo.send(roomId, text) }.onFailure { error ->
        if (error is CancellationException) throw error
        onError("Couldn't send: ${error.message}")
        onDraft(text)
    }
}

/** A named glyph ("photo", "up-right-arrow") drawn as its icon; any other text as it is. */
@Composable
internal fun ChatGlyph(name: String, size: Int = 16, color: Color = Color.Unspecified) {
    // Only "photo" and "up-right-arrow" map to icons. The composer's "Message" placeholder falls
    // through and shows as plain text.
    val icon = when (name) {
        "photo" -> Icons.Default.Photo
        "up-right-arrow" -> Icons.Default.NorthEast
        else -> null
    }
    // An unspecified colour tints the icon with LocalContentColor, so inside a button it follows
    // that button's content colour. The name doubles as the icon's content description.
    if (icon == null) Text(name, color = color)
    else Icon(icon, contentDescription = name, modifier = Modifier.size(size.dp),
        tint = if (color == Color.Unspecified) LocalContentColor.current else color)
}
