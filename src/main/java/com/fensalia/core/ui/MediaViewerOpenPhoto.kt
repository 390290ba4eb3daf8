/*
 * Click handler that puts the photo at its pager page into the shared full-photo state, which
 * makes ProfileMediaViewer open its dialog.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class MediaViewerOpenPhoto(
    private val photos: List<String>,
    private val page: Int,
    private val fullPhoto: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { fullPhoto.value = photos[page] }
}
