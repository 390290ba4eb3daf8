package com.fensalia.core.ui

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
import androidx.compose.ui.layout.ContentScale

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
