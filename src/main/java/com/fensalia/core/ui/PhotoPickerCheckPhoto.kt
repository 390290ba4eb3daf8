/*
 * Coroutine block run when a photo is picked. It encodes the photo, asks the bot, and then BotFlow
 * decides whether to hand the photo on, ask for another pick or do nothing; working frames the
 * whole run.
 */
package com.fensalia.core.ui

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fensalia.core.media.BotFlow
import com.fensalia.core.media.BotGate
import com.fensalia.core.media.PictureBot
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.Photos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Read a picked photo, ask the picture bot about it, and act on the result.
 */
internal class PhotoPickerCheckPhoto(
    private val bot: PictureBot?,
    private val onPicked: (String, BotNote?) -> Unit,
    private val working: MutableState<Boolean>,
    private val asked: MutableState<Boolean>,
    private val context: Context,
    private val uri: Uri,
    private val gate: BotGate,
    private val again: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // asked is reset first, so a note from an earlier photo does not linger.
        working.value = true; asked.value = false
        try {
            // Loading and encoding run on the default dispatcher, off the main thread.
            val b64 = withContext(Dispatchers.Default) {
                Photos.load(context, uri)?.let { Photos.toBase64(it, 720, Photos.PROFILE_MAX_CHARS) }
            }
            // An unreadable photo stops here, and finally still clears working.
            if (b64.isNullOrEmpty()) return
            // The bot gets the decoded bytes; with no bot the result is null, and BotFlow decides
            // from that.
            val result = bot?.still(Base64.decode(b64, Base64.DEFAULT), null)
            val next = BotFlow.next(result) { gate.ask(BotGate.Kind.PICTURE) }
            if (next is BotFlow.Next.Send) {
                asked.value = next.note?.ask == true
                onPicked(b64, next.note)
            } else if (next == BotFlow.Next.PickAgain) {
                // Incrementing gives each retry a new value, so readers see a change every time.
                again.intValue = again.intValue + 1
            }
        } finally {
            working.value = false
        }
    }
}
