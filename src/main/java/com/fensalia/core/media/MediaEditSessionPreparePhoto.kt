/*
 * Runs MediaPrep.photo with session.app for uri, returning the shrunk JPEG and its thumbnail, or
 * throwing MediaException when reading or shrinking fails.
 */
package com.fensalia.core.media

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

internal class MediaEditSessionPreparePhoto(
    private val session: MediaEditSession,
    private val uri: Uri
) : suspend (CoroutineScope) -> MediaPrep.Prepared {
    override suspend fun invoke(scope: CoroutineScope): MediaPrep.Prepared =
        MediaPrep.photo(session.app, uri)
}
