/*
 * Shared Compose building blocks for the app's screens: title rows, photo display and picking,
 * interest selection, simple form controls, and a report dialog with a safety card. Photos arrive
 * as Base64 strings decoded through Photos.decode, or as bitmaps, and all of them render through
 * PhotoImage. PhotoPicker hands a picked Uri, together with its remembered state holders and a
 * BotGate, to a coroutine built by PhotoPickerCheckPhoto, and BotGateDialog reads the same gate.
 * ReportDialog keeps its form state in remembered holders, passes them to ReportDialogSend, and
 * switches to a thank-you view once a result string is set.
 */
package com.fensalia.core.ui

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensalia.core.media.BotGate
import com.fensalia.core.media.PictureBot
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.Interests
import com.fensalia.core.util.Photos
import kotlinx.coroutines.launch

/** Heading with an optional back button and an action slot on the right. */
@Composable
fun ScreenTitle(
    text: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Full-width row whose bottom padding gives every screen the same gap under its heading.
    Row(
        Modifier.fillMaxWidth().padding(bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without an onBack callback no button is drawn, so the title starts at the left edge.
        if (onBack != null) {
            TextButton(onClick = onBack) {
                Text("← Back", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // weight(1f) gives the title all width left over after the back button and actions, which
        // pushes the actions to the right edge.
        Text(text, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Actions run in the RowScope, so callers can use weight or align inside them.
        actions()
    }
}

/** Layout-flexible title row — same rhythm, custom centre content. */
@Composable
fun ScreenTitleRow(
    onBack: (() -> Unit)?,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable RowScope.() -> Unit,
) {
    // Same row, padding and alignment as ScreenTitle, so both kinds of heading line up across
    // screens.
    Row(
        Modifier.fillMaxWidth().padding(bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            TextButton(onClick = onBack) { Text("← Back", fontSize = 17.sp, fontWeight = FontWeight.SemiBold) }
        }
        // The inner row takes the weighted middle space that ScreenTitle gives its title text.
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically, content = content)
        actions()
    }
}

// ── Photos ───────────────────────────────────────────────────

const val PHOTO_BEING_CHECKED = "Photo being checked"

/**
 * Decodes a Base64 photo string and shows it, falling back to a grey placeholder box.
 */
@Composable
fun Base64Image(data: String?, modifier: Modifier, crop: Boolean = true, placeholder: String = "No photo") {
    // remember is keyed on data, so decoding reruns only when the string changes and not on every
    // recomposition; whatever decode returns, null included, goes to PhotoImage.
    val bmp = remember(data) { Photos.decode(data) }
    PhotoImage(bmp, modifier, crop, placeholder)
}

@Composable
fun PhotoImage(bitmap: Bitmap?, modifier: Modifier, crop: Boolean = true, placeholder: String = "No photo") {
    // A null bitmap draws a grey box carrying the caller's modifier, so the placeholder keeps the
    // size and clip the image would have had.
    if (bitmap == null) {
        Box(modifier.background(Color(0xFFE0E0E0)), contentAlignment = Alignment.Center) {
            Text(placeholder, color = Color.Gray, style = MaterialTheme.typography.labelSmall)
        }
    } else {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = null,
            modifier = modifier,
            contentScale = if (crop) ContentScale.Crop else ContentScale.Fit,
        )
    }
}

/** A small label over a picture, such as what its check is at. */
@Composable
fun PictureBadge(text: String, modifier: Modifier = Modifier) {
    // Clip comes before background, so the translucent black fill gets rounded corners.
    Text(
        text, modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xCC000000)).padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White, style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Circular photo of size dp square; the empty placeholder leaves only a grey circle when there is
 * no photo.
 */
@Composable
fun Avatar(data: String?, size: Int = 48) {
    Base64Image(data, Modifier.size(size.dp).clip(CircleShape), placeholder = "")
}

/** Tap-to-pick photo box; [bot], when given, checks the picked photo. */
@Composable
fun PhotoPicker(
    current: String?,
    onPicked: (String, BotNote?) -> Unit,
    height: Int = 260,
    badge: String? = null,
    bot: PictureBot? = null,
) {
    // Captured here because the picker's result callback runs outside composition and needs the
    // context.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // While true, the empty box reads "Loading…" instead of the tap prompt.
    val working = remember { mutableStateOf(false) }
    // Once true, a note under the box says a person will check the photo.
    val asked = remember { mutableStateOf(false) }
    // Counter that reopens the picker when it goes up, keyed by the LaunchedEffect below.
    val recheck = remember { mutableIntStateOf(0) }
    // Remembered so the same gate survives recompositions; both the check coroutine and
    // BotGateDialog get this one instance.
    val pending = remember { BotGate() }
    // A null Uri means the user left the picker without choosing, so nothing is launched.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? ->
        if (uri != null) scope.launch(
            block = PhotoPickerCheckPhoto(bot, onPicked, working, asked, ctx, uri, pending, recheck),
        )
    }
    // Each bump of the counter reopens the picker.
    LaunchedEffect(recheck.intValue) {
        // The > 0 guard keeps the picker from opening by itself on first composition, when the
        // counter is still 0.
        if (recheck.intValue > 0) launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
    // The whole box is the tap target and opens the system picker limited to images.
    Box(
        Modifier.fillMaxWidth().height(height.dp).clip(RoundedCornerShape(12.dp))
            .clickable { launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
        contentAlignment = Alignment.Center,
    ) {
        // Shows the current photo; the placeholder text is only visible while current is null or
        // fails to decode.
        Base64Image(
            current, Modifier.fillMaxSize(),
            placeholder = if (working.value) "Loading…" else "Tap to add a clear photo of you",
        )
        // The badge sits over the top-start corner of the photo, inset by 8dp.
        if (badge != null) PictureBadge(badge, Modifier.align(Alignment.TopStart).padding(8.dp))
    }
    // Drawn below the box, outside the clickable area.
    if (asked.value) {
        Text(
            "Thanks. A person will check it before anyone else sees it.",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // Composed last so its dialog reflects the shared gate's state on every recomposition.
    BotGateDialog(pending)
}

// ── Interest picker ──────────────────────────────────────────

@Composable
fun InterestPicker(
    selected: List<String>,
    onChange: (List<String>) -> Unit,
    highlight: Set<String> = emptySet(),
) {
    // The picker holds no selection of its own: onChange receives a new list, and chips update
    // only when the caller passes it back as selected.
    Column {
        // Shows progress toward the cap, for example "3 of N picked" where N is Interests.MAX.
        Text("${selected.size} of ${Interests.MAX} picked", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        // Each group is destructured into a heading string and its tag list.
        Interests.groups.forEach { (heading, items) ->
            Text(heading, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items.forEach { tag ->
                    val on = selected.contains(tag)
                    // Each chip's selected look comes from whether the tag is in the list the
                    // caller passed in.
                    FilterChip(
                        selected = on,
                        onClick = {
                            when {
                                // Removes the tag; List minus drops only its first occurrence.
                                on -> onChange(selected - tag)
                                // Appends to the end only while under the cap; once selected.size
                                // equals Interests.MAX, tapping an unpicked chip falls to the
                                // empty branch and does nothing.
                                selected.size < Interests.MAX -> onChange(selected + tag)
                                else -> {}
                            }
                        },
                        label = { Text(tag) },
                    )
                }
            }
        }
    }
}

/**
 * Read-only interest tags, with shared ones starred and coloured.
 */
@Composable
fun InterestChips(interests: List<String>, shared: Set<String>) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // true sorts above false, and the sort is stable, so shared tags come first in their
        // original order: [a, b, c] with shared {c} gives [c, a, b].
        interests.sortedByDescending { shared.contains(it) }.forEach { tag ->
            val match = shared.contains(tag)
            // Shared tags get a star prefix, primary background, and bold white text; others get
            // plain text on light grey.
            Text(
                (if (match) "★ " else "") + tag,
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (match) MaterialTheme.colorScheme.primary else Color(0xFFEEEEEE))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = if (match) Color.White else Color.Unspecified,
                fontWeight = if (match) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

// ── Controls ─────────────────────────────────────────────────

@Composable
fun CheckRow(checked: Boolean, text: String, onChange: (Boolean) -> Unit) {
    // The whole row is toggleable, so taps anywhere on it, label included, flip the value and it
    // is announced as one checkbox.
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Checkbox, onValueChange = onChange)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onCheckedChange is null so the box itself doesn't take clicks apart from the row.
        Checkbox(checked = checked, onCheckedChange = null)
        Spacer(Modifier.width(8.dp))
        Text(text)
    }
}

/**
 * A single-choice list; a null selected marks no option.
 */
@Composable
fun <T> RadioList(options: List<Pair<T, String>>, selected: T?, onSelect: (T) -> Unit) {
    // Selection is decided by equality with value, so two options with equal values would both
    // show as selected.
    options.forEach { (value, label) ->
        Row(
            Modifier.fillMaxWidth()
                .selectable(selected = selected == value, role = Role.RadioButton,
                    onClick = { onSelect(value) })
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onClick is null for the same reason as in CheckRow: the selectable row owns the
            // click.
            RadioButton(selected = selected == value, onClick = null)
            Spacer(Modifier.width(8.dp))
            Text(label)
        }
    }
}

@Composable
fun Bullet(text: String) {
    // Top alignment keeps the bullet on the first line when the text wraps.
    Row(Modifier.padding(bottom = 10.dp), verticalAlignment = Alignment.Top) {
        Text("•  ", fontWeight = FontWeight.Bold)
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

// ── Report ──────────────────────────────────────────────────

const val MINOR_PREFIX = "MINOR:"
/**
 * Kept private so storedReason can compare against the exact wording shown in the list.
 */
private const val MINOR_REASON = "Looks under 18"
const val NCII_PREFIX = "NCII:"
/**
 * The two prefix constants are public so stored reports can be recognised by them.
 */
private const val NCII_REASON = "This is me / shared without my consent"

/**
 * Default reason list; the NCII and under-18 entries are the private constants, so storedReason
 * can match them.
 */
val REPORT_REASONS = listOf(
    "Fake profile or scam",
    "Hate speech or racism",
    "Harassment or threats",
    "Sexual or explicit content",
    NCII_REASON,
    MINOR_REASON,
    "Asking for money or gifts",
    "Something else",
)

/** Prefixes intimate-media and under-18 reasons so stored reports can be told apart by them. */
fun storedReason(reason: String): String = when (reason) {
    // Adds the prefix and a space, giving "NCII: " followed by the reason; MINOR_REASON is handled
    // the same way and every other string passes through unchanged.
    NCII_REASON -> "$NCII_PREFIX $reason"
    MINOR_REASON -> "$MINOR_PREFIX $reason"
    else -> reason
}

@Composable
fun ReportDialog(
    targetType: String,
    targetId: String,
    onBlock: (suspend () -> Unit)?,
    onBlocked: (() -> Unit)? = null,
    reasons: List<String> = REPORT_REASONS,
    onDismiss: () -> Unit,
) {
    // Used to launch the send work from the button handler built by ReportDialogSend.
    val scope = rememberCoroutineScope()
    val reason = remember { mutableStateOf<String?>(null) }
    val details = remember { mutableStateOf("") }
    // Starts ticked only when there is a block callback to call.
    val alsoBlock = remember { mutableStateOf(onBlock != null) }
    val sending = remember { mutableStateOf(false) }
    // null keeps the dialog in form mode; any string switches it to the thank-you view and shows
    // that string.
    val result = remember { mutableStateOf<String?>(null) }
    // Handed to ReportDialogSend; closeAll reads it to decide whether to notify onBlocked.
    val blockWorked = remember { mutableStateOf(false) }

    // Every way out (outside tap, Cancel, OK) goes through here, so onBlocked fires after
    // onDismiss whenever blockWorked is true.
    fun closeAll() {
        onDismiss()
        if (blockWorked.value) onBlocked?.invoke()
    }

    AlertDialog(
        onDismissRequest = ::closeAll,
        confirmButton = {
            if (result.value != null) {
                // After a result, only OK remains and Cancel is hidden.
                TextButton(onClick = { closeAll() }) { Text("OK") }
            } else {
                // Disabled until a reason is picked, and while sending is true, so it can't be
                // pressed again mid-send.
                TextButton(
                    enabled = reason.value != null && !sending.value,
                    onClick = ReportDialogSend(
                        scope, sending, targetType, targetId, onBlock, reason, details, alsoBlock, blockWorked, result,
                    ),
                ) { Text("Send report") }
            }
        },
        dismissButton = {
            if (result.value == null) TextButton(onClick = { closeAll() }) { Text("Cancel") }
        },
        title = { Text(if (result.value != null) "Thank you" else "Report") },
        text = {
            if (result.value != null) {
                // Only reached when result is non-null, per the check above.
                Text(result.value!!)
            } else {
                // Scrolls so the full reason list, details field and notes fit on short screens.
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Each reason is both value and label, so the selected value is the displayed
                    // wording itself.
                    RadioList(
                        options = reasons.map { it to it },
                        selected = reason.value,
                        onSelect = remember { ReportDialogSelectReason(reason) },
                    )
                    // Compares with the private constant, so a custom reasons list shows this hint
                    // only if it holds that exact string.
                    if (reason.value == NCII_REASON) {
                        Text(
                            "Say which photo or video it is in the details. We remove valid reports within 48 hours.",
                            color = Color.Gray, style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Free-text details, held in the details state.
                    OutlinedTextField(
                        value = details.value,
                        onValueChange = remember { ReportDialogEditDetails(details) },
                        label = { Text("More details (optional)") },
                    )
                    // The checkbox shows only with a block callback; otherwise alsoBlock stays at
                    // its initial false.
                    onBlock?.let {
                        CheckRow(alsoBlock.value, "Also block them", remember { ReportDialogSetAlsoBlock(alsoBlock) })
                    }
                    // Uses the file's Danger red.
                    Text("If you're in danger, call 911.", color = Danger, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
    )
}

@Composable
fun SafetyCard(lines: List<String>) {
    // Pale amber card that sets the safety tips apart from the surrounding content.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF8E1))) {
        Column(Modifier.padding(12.dp)) {
            Text("Stay safe", fontWeight = FontWeight.Bold)
            // Each line becomes one bulleted row of small text, in list order.
            lines.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/**
 * Top-level red shared by the report dialog's emergency note and available to other screens.
 */
val Danger = Color(0xFFC62828)
