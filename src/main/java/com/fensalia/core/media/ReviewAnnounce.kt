package com.fensalia.core.media

import android.content.Context
import kotlinx.coroutines.launch

/**
 * Tell the server a body shadow note is pending review. The client only names the item.
 *
 * Never stalls a save: it detaches onto the shared [MediaClient.background] scope, and any
 * Throwable from the client construction or the post is discarded.
 */
class ReviewAnnounce(context: Context, private val app: String) {
    private val context = context.applicationContext
    fun filed(itemId: String) {
        // Record the wait on-device first.
        ReviewWatch(context, app).markWaiting()
        if (!MediaClient.isSetUp()) return
        MediaClient.background.launch {
            // Any Throwable is discarded so nothing escapes the launch.
            runCatching { MediaClient(context).nudge(itemId) }
        }
    }
}
