package com.fensalia.core.ui

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensalia.core.util.NameColors
import com.fensalia.core.util.ProfileShop

/** The installed looks renderer. Null means "no custom rendering" — use the plain fallbacks. */
val LocalLooks: ProvidableCompositionLocal<LooksRenderer?> = staticCompositionLocalOf(LooksNoRenderer)

/** The avatar to show for a user: the renderer's decorated avatar when it draws a border for [look]
 *  or, at a [size] of 64 and up, a sticker for the look's first sticker; otherwise the plain [Avatar]. */
@Composable
fun LookAvatar(photo: String?, size: Int = 48, look: ProfileShop.Look?, animate: Boolean = false) {
    val looks = LocalLooks.current
    val decorating = look ?: ProfileShop.Look.NONE
    val trimmed = looks?.hasBorder(decorating) == true
    val stickered = looks != null && size >= 64f && decorating.first?.let { looks.hasSticker(it) } == true
    if (looks != null && (trimmed || stickered)) looks.Avatar(photo, size.dp, decorating, stickered, animate)
    else Avatar(photo, size)
}

/** A photo panel wearing the user's Look: the renderer's [LooksRenderer.Photo] when it draws a border
 *  or, with [stickers] above zero, one of the look's stickers; otherwise a plain photo clipped to
 *  [shape] with the optional [overPhoto] and [inWindow] layers. */
@Composable
fun LookPhoto(
    photo: String?,
    look: ProfileShop.Look?,
    modifier: Modifier,
    crop: Boolean = true,
    placeholder: String = "No photo",
    stickers: Int = 0,
    animate: Boolean = false,
    onSticker: ((String) -> Unit)? = null,
    shape: Shape = RectangleShape,
    room: Dp = 0.dp,
    cachedWidthPx: Int? = null,
    overPhoto: (@Composable BoxScope.() -> Unit)? = null,
    inWindow: (@Composable BoxScope.() -> Unit)? = null,
) {
    val looks = LocalLooks.current
    val resolved = look ?: ProfileShop.Look.NONE
    // Take the renderer path only when it has a border or a sticker to draw.
    val wearing = looks != null && (
        looks.hasBorder(resolved) ||
        (stickers > 0 && resolved.stickers.any { looks.hasSticker(it) })
    )
    if (looks != null && wearing) {
        looks.Photo(photo, resolved, modifier, crop, placeholder, stickers, animate, onSticker, shape, room, cachedWidthPx, overPhoto, inWindow)
        return
    }
    PlainPhoto(photo, modifier, crop, placeholder, shape, cachedWidthPx, overPhoto, inWindow)
}

@Composable
private fun PlainPhoto(
    photo: String?,
    modifier: Modifier,
    crop: Boolean,
    placeholder: String,
    shape: Shape,
    cachedWidthPx: Int?,
    overPhoto: (@Composable BoxScope.() -> Unit)?,
    inWindow: (@Composable BoxScope.() -> Unit)?,
) {
    if (overPhoto == null && inWindow == null) {
        LookPhotoImage(photo, if (shape == RectangleShape) modifier else modifier.clip(shape), crop, placeholder, cachedWidthPx)
        return
    }
    // The photo and the over-photo layer share the shaped frame; the in-window layer is not clipped.
    Box(modifier) {
        val content = if (shape == RectangleShape) Modifier.matchParentSize()
        else Modifier.matchParentSize().clip(shape)
        LookPhotoImage(photo, content, crop, placeholder, cachedWidthPx)
        if (overPhoto != null) {
            Box(content) { overPhoto() }
        }
        if (inWindow != null) {
            Box(Modifier.matchParentSize()) { inWindow() }
        }
    }
}

@Composable
fun LookPhotoImage(photo: String?, modifier: Modifier, crop: Boolean, placeholder: String, cachedWidthPx: Int?) {
    if (cachedWidthPx != null && crop) {
        // Downsampled, cached decode at the given width; used for cropped photos only.
        CachedPhoto(photo, modifier, placeholder, cachedWidthPx)
    } else {
        Base64Image(photo, modifier, crop = crop, placeholder = placeholder)
    }
}

/** The trim border alone: a 2dp gradient border in the renderer's [LooksRenderer.trim] colours for
 *  [look], drawn in [shape]. No look, no renderer or no trim colours mean no border. */
@Composable
fun lookTrim(look: ProfileShop.Look?, shape: Shape): Modifier {
    val colors = look?.let { LocalLooks.current?.trim(it) } ?: return Modifier
    return Modifier.border(2.dp, Brush.linearGradient(colors), shape)
}

/** A user's name — painted with their Look's colours when one applies. Degrades to a plain [Text]
 *  when there's nothing to draw. [color] is the fallback colour; [background] is the surface the
 *  colours must stay readable against. [rest] is plain text appended after the name in the same
 *  string. */
@Composable
fun LookName(
    name: String,
    look: ProfileShop.Look?,
    modifier: Modifier = Modifier,
    rest: String = "",
    style: TextStyle = LocalTextStyle.current,
    fontWeight: FontWeight? = null,
    color: Color = Color.Unspecified,
    background: Color = MaterialTheme.colorScheme.surface,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    // The look's name, only when a renderer is installed and there is text to paint.
    val parts = look?.name?.takeIf { LocalLooks.current != null && name.isNotEmpty() }
    // Size-aware gate: large text needs less contrast.
    val resolvedWeight = fontWeight ?: style.fontWeight
    val large = style.fontSize.let { it.isSp && NameColors.isLargeText(it.value, resolvedWeight?.weight) }
    val stops = remember(parts, background, large) {
        parts?.let { NameColors.readableStops(it, background.toArgb(), large) }
    }

    if (stops == null) {
        Text(
            name + rest, modifier, color = color, fontWeight = fontWeight,
            maxLines = maxLines, overflow = overflow, style = style,
        )
        return
    }

    // One stop → solid colour. Several → a brush as wide as the measured name.
    val spanStyle = if (stops.size == 1) SpanStyle(color = Color(stops[0])) else run {
        val measurer = rememberTextMeasurer(8)
        val width = remember(name, style, fontWeight) {
            measurer.measure(
                AnnotatedString(name),
                style.copy(fontWeight = fontWeight ?: style.fontWeight),
                maxLines = 1,
            ).size.width.toFloat()
        }
        SpanStyle(brush = NameBrush(stops.map { Color(it) }, width))
    }
    val text = remember(name, rest, spanStyle) { buildAnnotatedString { withStyle(spanStyle) { append(name) }; append(rest) } }
    Text(text, modifier, color = color, fontWeight = fontWeight, maxLines = maxLines, overflow = overflow, style = style)
}

/** Whether looks may animate: false when the system animator duration scale is 0 or the device is
 *  in power-save mode. Read once and remembered for the composition. */
@Composable
fun rememberLookMotion(): Boolean {
    val context = LocalContext.current
    return remember { motionAllowed(context) }
}

fun motionAllowed(context: Context): Boolean {
    val scale = runCatching {
        Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
    }.getOrDefault(1f)
    val powerSaving = runCatching {
        (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode == true
    }.getOrDefault(false)
    return !(scale == 0f || powerSaving)
}
