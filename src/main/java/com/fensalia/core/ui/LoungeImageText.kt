package com.fensalia.core.ui

/**
 * Text the shared image composables show.
 */
internal object LoungeImageText {
    const val GIF_BROKEN = "This GIF can't be shown."
}
