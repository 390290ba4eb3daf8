/*
 * Gathers and shows a member's media. loadOwnerMedia reads the owner's review items, finishes any
 * pending shown photos and merges everything into OwnerMedia. ProfileMediaViewer shows photos in a
 * pager, video thumbnails and a voice button. Every picture goes through RemoteImage, which
 * fetches a file with MediaClient and decodes it off the main thread. Each dialog is driven by
 * remembered nullable state: a non-null key shows the dialog, and dismissing sets it back to null.
 * VoiceEditor records into a MediaEditSession and reuses VoicePlayButton for the saved clip.
 */
package com.fensalia.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.widget.VideoView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.MediaEditSession
import com.fensalia.core.media.MediaErrors
import com.fensalia.core.media.MediaKeys
import com.fensalia.core.media.MediaKind
import com.fensalia.core.media.OwnerMedia
import com.fensalia.core.media.ReviewRepository
import com.fensalia.core.media.ShownPhotos
import com.fensalia.core.media.VoiceRecorder
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The owner's media from their review items and what is on file. Shown photos still waiting to be
 * finished are finished first; a toast says when one went up.
 */
suspend fun loadOwnerMedia(
    context: Context,
    review: ReviewRepository,
    uid: String,
    gallery: List<String>,
    videos: List<String>,
    voice: String,
    fromServer: Boolean = false,
): OwnerMedia {
    // The objects built below keep the application context rather than the caller's Context, which
    // may be an activity.
    val appContext = context.applicationContext
    val items = review.mine(fromServer)
    // Maps each shown item's key to its id; if two shown items share a key, associate keeps the
    // later one.
    val shown = items.filter { it.isShown }.associate { it.key to it.id }
    // finishAll receives the current time, the key-to-id map, finish calls built on a MediaClient
    // and the server flag, and returns the keys of the photos it added.
    val added = ShownPhotos(appContext, review.app)
        .finishAll(System.currentTimeMillis(), shown, review.finishCalls(MediaClient(appContext)), fromServer)
    // The toast runs on the main dispatcher because Toast needs a thread with a Looper; when
    // nothing was added, no toast is shown.
    if (added.isNotEmpty()) withContext(Dispatchers.Main, OwnerMediaPhotoUpToast(appContext))
    // Added photos go after the existing gallery, so gallery [a, b] plus added [c] is merged as
    // [a, b, c].
    return OwnerMedia.merge(uid, review.app, gallery + added, videos, voice, items)
}

/** A member's photos to swipe through (a tap shows one full size), their videos and voice intro. */
@Composable
fun ProfileMediaViewer(photos: List<String>, videos: List<String>, voice: String, modifier: Modifier = Modifier) {
    // Key of the photo shown full size; null keeps that dialog closed.
    val fullPhoto = remember { mutableStateOf<String?>(null) }
    // Key of the video being played; null means no player dialog.
    val video = remember { mutableStateOf<String?>(null) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (photos.isNotEmpty()) {
            // The pager exists only when there is at least one photo, and its page count lambda
            // follows photos.size.
            val pager = rememberPagerState { photos.size }
            HorizontalPager(pager, Modifier.fillMaxWidth().aspectRatio(1f)) { page ->
                val open = remember(photos, page) { MediaViewerOpenPhoto(photos, page, fullPhoto) }
                RemoteImage(photos[page], Modifier.fillMaxWidth().aspectRatio(1f).clickable(onClick = open))
            }
        }
        if (videos.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (key in videos) {
                // Videos show their small picture at 96 dp, and a tap selects that key for
                // VideoPlayerDialog.
                RemoteImage(key, Modifier.size(96.dp).clickable { video.value = key }, useThumb = true)
            }
        }
        // An empty voice key means there is no intro, so no play button is shown.
        if (voice.isNotEmpty()) VoicePlayButton(voice)
    }
    // The dialogs sit outside the Column. A tap outside and the OK button both clear the key,
    // which closes the dialog.
    fullPhoto.value?.let { key ->
        Dialog(onDismissRequest = { fullPhoto.value = null }) {
            Surface(shape = MaterialTheme.shapes.large) {
                Column(Modifier.padding(8.dp)) {
                    // Passes crop = false, unlike the pager images, which use the default true.
                    RemoteImage(key, Modifier.fillMaxWidth().aspectRatio(1f), crop = false)
                    TextButton({ fullPhoto.value = null }) { MediaViewerFullPhotoOkLabel(this) }
                }
            }
        }
    }
    video.value?.let { key -> VideoPlayerDialog(key) { video.value = null } }
}

/** A photo, or with [useThumb] the small picture of a photo or video, from the media server. */
@Composable
fun RemoteImage(key: String, modifier: Modifier, useThumb: Boolean = false, crop: Boolean = true) {
    val context = LocalContext.current
    // produceState starts at null and restarts whenever key or useThumb changes, so a new key
    // shows the placeholder until its bitmap arrives.
    val bitmap by produceState<Bitmap?>(null, key, useThumb) {
        value = try {
            // For thumbnails, a key that has no thumb key (thumbKey returns null) falls back to
            // the key itself.
            val file = MediaClient(context).file(if (useThumb) MediaKeys.thumbKey(key) ?: key else key)
            withContext(Dispatchers.IO, RemoteImageDecode(file, useThumb))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving composition or changing the key stops the
            // work; any other failure leaves the bitmap null.
            throw e
        } catch (e: Exception) {
            null
        }
    }
    PhotoImage(bitmap, modifier, crop, placeholder = "")
}

/** Plays one video from the media server in a dialog, with play/pause. */
@Composable
fun VideoPlayerDialog(key: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val file = remember { mutableStateOf<File?>(null) }
    val ready = remember { mutableStateOf(false) }
    val playing = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Holds the created VideoView for the play toggle and the release hook.
    val player = remember { mutableStateOf<VideoView?>(null) }
    // Fetches the file once per key. A failure becomes a message from MediaErrors, and
    // cancellation propagates when the dialog leaves.
    LaunchedEffect(key) {
        try {
            file.value = MediaClient(context).file(key)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = MediaErrors.forException(e)
        }
    }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                val f = file.value
                val problem = error.value
                // An error takes precedence; without one, a spinner shows until the file arrives,
                // and then the video view shows.
                when {
                    problem != null -> Text(problem, color = Danger)
                    f == null -> CircularProgressIndicator()
                    else -> AndroidView(
                        factory = VideoPlayerCreateView(f, ready, playing, error, player),
                        modifier = Modifier.fillMaxWidth().aspectRatio(9f / 16f),
                        onRelease = VideoPlayerRelease(player),
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = remember { VideoPlayerTogglePlay(player, playing) },
                        enabled = ready.value && problem == null,
                    ) { VideoPlayerPlayPauseLabel(playing)(this) }
                    TextButton(onDismiss) { VideoPlayerOkLabel(this) }
                }
            }
        }
    }
}

/** Records the voice intro into [session]'s one voice slot; the clip there plays and can be removed. */
@Composable
fun VoiceEditor(session: MediaEditSession) {
    val context = LocalContext.current
    // One recorder per composition; the dispose effect below hands it to
    // VoiceEditorCancelOnDispose when the editor leaves.
    val recorder = remember { VoiceRecorder(context) }
    val recording = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    DisposableEffect(recorder) { VoiceEditorCancelOnDispose(recorder) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A saved clip takes precedence, so recording is offered only after that clip is removed.
        when {
            session.voice.isNotEmpty() -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                VoicePlayButton(session.voice)
                TextButton({ session.remove(session.voice) }, enabled = !session.saving) { Text("Remove") }
            }
            recording.value -> Button({
                // Recording is marked off before stop(), so the button flips back even when stop
                // returns nothing.
                recording.value = false
                val clip = recorder.stop()
                // A null clip means nothing was captured; otherwise the session takes the clip.
                if (clip == null) error.value = "Nothing was recorded. Try again." else session.addVoice(clip)
            }) { VoiceEditorStopLabel(this) }
            else -> Button({
                error.value = null
                // start() reports success as a Boolean; on false the editor stays out of recording
                // and shows the microphone message.
                recording.value = recorder.start()
                if (!recording.value) error.value = "Couldn't use the microphone."
            }, enabled = session.enabled && session.voiceLeft() > 0) { VoiceEditorRecordLabel(this) }
        }
        // Only voice uploads are listed. Each shows its stage, or its error with an OK button that
        // dismisses that upload from the session.
        for (upload in session.uploads.filter { it.kind == MediaKind.VOICE }) {
            val problem = upload.error
            if (problem == null) {
                Text(upload.stage, style = MaterialTheme.typography.bodySmall)
            } else {
                Text(problem, color = Danger, style = MaterialTheme.typography.bodySmall)
                TextButton({ session.dismiss(upload) }) { Text("OK") }
            }
        }
        error.value?.let { Text(it, color = Danger, style = MaterialTheme.typography.bodySmall) }
    }
}

/** Plays a voice clip from the media server; a second tap stops it. */
@Composable
fun VoicePlayButton(key: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One ClipPlayer per composition; the dispose effect passes it to VoicePlayButtonStopOnDispose
    // when the button leaves.
    val player = remember { ClipPlayer() }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    DisposableEffect(player) { VoicePlayButtonStopOnDispose(player) }
    Column(modifier) {
        // A tap while playing stops playback; otherwise loading and playback run in the
        // composition's scope, which is cancelled when the button leaves.
        OutlinedButton(onClick = {
            if (player.playing) player.stop()
            else scope.launch(block = VoicePlayButtonLoadAndPlay(player, context, key, loading, error))
        }, enabled = !loading.value) {
            Text(if (loading.value) "Loading…" else if (player.playing) "■ Stop" else "▶ Play")
        }
        error.value?.let { Text(it, color = Danger, style = MaterialTheme.typography.bodySmall) }
    }
}
