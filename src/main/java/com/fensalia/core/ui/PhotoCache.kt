package com.fensalia.core.ui

import android.graphics.Bitmap
import android.util.LruCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.fensalia.core.util.Photos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Cached photo sized to [widthPx] when given, otherwise to the measured maximum width of its slot. */
@Composable
fun CachedPhoto(
    data: String?,
    modifier: Modifier = Modifier,
    placeholder: String = "Photo being checked",
    widthPx: Int = 0
) {
    if (widthPx > 0) {
        Box(modifier, contentAlignment = Alignment.TopStart) { CachedPhotoAt(data, PhotoCache.target(widthPx), placeholder) }
    } else BoxWithConstraints(modifier) {
        CachedPhotoAt(data, PhotoCache.target(constraints.maxWidth), placeholder)
    }
}

/** Shows the cached bitmap right away if present, otherwise loads it and shows the placeholder text when there is nothing to show. */
@Composable
private fun CachedPhotoAt(data: String?, widthPx: Int, placeholder: String) {
    var image by remember(data, widthPx) { mutableStateOf(if (data.isNullOrEmpty()) null else PhotoCache.cached(data, widthPx)) }
    var failed by remember(data, widthPx) { mutableStateOf(false) }

    LaunchedEffect(data, widthPx) {
        if (image == null && !data.isNullOrEmpty()) {
            image = PhotoCache.load(data, widthPx)
            failed = image == null
        }
    }

    val bitmap = image
    if (bitmap != null) {
        Image(bitmap, null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    } else {
        Box(Modifier.fillMaxSize().background(Color(0xFFE0E0E0)), Alignment.Center) {
            if (data.isNullOrEmpty() || failed) {
                Text(placeholder, color = Color.Gray, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** Decoded profile photos (base64 JPEG), kept in memory per width bucket. */
object PhotoCache {
    private const val STEP = 128
    private val cache = LruCache<String, ImageBitmap>(48)

    /** The width a photo is decoded at for a slot [widthPx] wide: the next step up, never 0. */
    fun target(widthPx: Int): Int = ((widthPx.coerceIn(1, 1536) + STEP - 1) / STEP) * STEP

    fun cached(data: String, widthPx: Int): ImageBitmap? = cache.get(key(data, widthPx))

    /** Decodes [data] at [widthPx] wide (never wider than it is), or null when it isn't a picture. */
    suspend fun load(data: String, widthPx: Int): ImageBitmap? = withContext(Dispatchers.Default) {
        val full = Photos.decode(data) ?: return@withContext null
        val scaled = if (full.width <= widthPx) full
            else Bitmap.createScaledBitmap(full, widthPx, (full.height.toLong() * widthPx / full.width).toInt().coerceAtLeast(1), true)
        scaled.asImageBitmap().also { cache.put(key(data, widthPx), it) }
    }

    private fun key(data: String, widthPx: Int) = "$widthPx:${data.length}:${data.hashCode()}"
}
