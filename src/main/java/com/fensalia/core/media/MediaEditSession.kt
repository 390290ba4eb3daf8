package com.fensalia.core.media

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fensalia.core.util.BotNote
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Everything the profile editor needs to manage uploaded media: adding
 * photos/videos/a voice clip, removing them, and releasing the files left behind.
 */
class MediaEditSession(
    context: Context,
    /** The bot review. Null skips the review. */
    private val bot: PictureBot? = null,
) {
    internal val app = context.applicationContext
    val enabled = MediaClient.isSetUp()
    private val client = MediaClient(app)
    private val housekeeping = MediaHousekeeping(app)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    val gate = BotGate()

    /** The picker to reopen after the bot asked for a different file. */
    var pickAgain by mutableStateOf<MediaKind?>(null)

    /** The bot note on each sent file. */
    private val noteMap = mutableMapOf<String, BotNote>()

    val gallery = mutableStateListOf<String>()
    val videos = mutableStateListOf<String>()
    var voice by mutableStateOf("")
    val uploads = mutableStateListOf<MediaUpload>()
    var notice by mutableStateOf<String?>(null)

    var started by mutableStateOf(false)
        private set
    var saving by mutableStateOf(false)
        private set

    var waiting by mutableStateOf<Set<String>>(emptySet())
        private set

    var words by mutableStateOf(MemberWords.BEFORE)

    var adding by mutableStateOf<Set<String>>(emptySet())
        private set

    private var approved = setOf<String>()

    /** What was on the profile when we started, plus what has been filed since. */
    private var original = setOf<String>()
    /** Keys uploaded this session. */
    private val uploaded = mutableSetOf<String>()
    /** Serialises photo work so photos are added in pick order. */
    private val photoQueue = Mutex()

    /** Set once the session has saved or been abandoned. */
    private var ended = false

    val notes: Map<String, BotNote>
        get() = synchronized(this) { noteMap.toMap() }

    val busy get() = uploads.any { it.running }
    fun photosLeft(): Int = MediaSlots.left(19, gallery.size, uploads.count { it.kind == MediaKind.PHOTO && it.running })
    fun videosLeft(): Int = MediaSlots.left(2, videos.size, uploads.count { it.kind == MediaKind.VIDEO && it.running })
    fun voiceLeft(): Int = MediaSlots.left(1, if (voice.isEmpty()) 0 else 1, uploads.count { it.kind == MediaKind.VOICE && it.running })

    /** Reads the state the screen already fetched. Only the first call counts. */
    fun start(
        ownerUid: String,
        gallery: List<String>,
        videos: List<String>,
        voice: String,
        profileLoaded: Boolean,
        pending: Collection<String> = emptyList(),
        decided: Collection<String> = emptyList(),
        adding: Collection<String> = emptyList(),
        stale: Collection<String> = emptyList(),
    ) {
        if (started) return
        val e = EditorLists.of(ownerUid, gallery, videos, voice, pending, decided, adding)
        this.gallery.addAll(e.gallery)
        this.videos.addAll(e.videos)
        this.voice = e.voice
        approved = e.approved
        waiting = e.waiting
        this.adding = e.adding
        original = currentKeys()
        started = true
        if (!enabled) return
        if (profileLoaded && savesRunning.get() == 0) {
            housekeeping.recover(e.kept)
            // Only this owner's stale files that the profile no longer keeps.
            housekeeping.queueDelete(stale.filter {
                MediaKeys.ownerOf(it) == ownerUid && it !in e.kept - e.decided })
        }
        flushDeletes()
    }

    /** A key has shown up while adding: track it and stop waiting on it. */
    fun addingShown(key: String) {
        adding = adding + key
        waiting = waiting - key
    }

    /** The key has finished adding. */
    fun added(key: String) { adding = adding - key }

    /** The key has been filed with the profile: it counts as original from
     *  now on. Synchronized: removal reads `original` too. */
    fun filed(key: String) {
        synchronized(this) { original = original + key }
        waiting = waiting + key
    }

    /** Every non-empty key currently in the editor. */
    fun currentKeys(): Set<String> =
        (gallery + videos + listOf(voice)).filter { it.isNotEmpty() }.toSet()

    /** Takes the key off the editor. The file itself is deleted right away
     *  only when [MediaDiff.deleteOnRemove] says it is safe. */
    fun remove(key: String) {
        if (saving) return
        gallery.remove(key); videos.remove(key)
        if (voice == key) voice = ""
        if (enabled && synchronized(this) {
                MediaDiff.deleteOnRemove(key, original, uploaded).also { hit ->
                    if (hit) uploaded.remove(key)
                }
            }
        ) {
            housekeeping.queueDelete(listOf(key))
            flushDeletes()
        }
    }

    /** Removes an upload card. */
    fun dismiss(upload: MediaUpload) { uploads.remove(upload) }

    // ---- Upload entry points. -----------------------------------------

    fun addPhotos(uris: List<Uri>) {
        if (!enabled || ended || saving || uris.isEmpty()) return
        val left = photosLeft()
        notice = if (uris.size > left)
            "Only $left more ${if (left == 1) "photo fits" else "photos fit"}, so the rest were left out."
        else null
        for (uri in uris.take(left)) startUpload(
                upload = MediaUpload(MediaKind.PHOTO),
                failure = "Couldn't add that photo",
            ) { upload ->
                photoQueue.withLock {
                    upload.stage = "Getting it ready…"
                    val prepared = withContext(Dispatchers.Default,
                        MediaEditSessionPreparePhoto(this@MediaEditSession, uri))
                    val ok = botCheck(upload, "Checking the photo…",
                        BotGate.Kind.PICTURE, MediaKind.PHOTO,
                        MediaEditSessionPhotoBotCheck(prepared)) ?: return@withLock
                    upload.stage = "Uploading…"
                    val key = uploadWithThumb(MediaKind.PHOTO, prepared, upload)
                    keepNote(key, ok.note)
                    gallery.add(key)
                }
            }
    }

    fun addVideo(uri: Uri) {
        if (!enabled || ended || saving || videosLeft() == 0) return
        notice = null
        startUpload(MediaUpload(MediaKind.VIDEO), "Couldn't add that video") { upload ->
            upload.stage = "Getting it ready…"
            val prepared = MediaPrep.video(app, uri, MediaEditSessionVideoReadProgress(upload))
            val ok = botCheck(upload, "Checking the video…",
                BotGate.Kind.VIDEO, MediaKind.VIDEO,
                MediaEditSessionVideoBotCheck(prepared)) ?: return@startUpload
            upload.stage = "Uploading…"
            upload.progress = 0f
            val key = uploadWithThumb(MediaKind.VIDEO, prepared, upload)
            keepNote(key, ok.note)
            videos.add(key)
        }
    }

    /** Runs the bot review and hands its result to [BotFlow].
     *  Null means the picker for [pick] should be reopened instead. */
    private suspend fun botCheck(
        task: MediaUpload,
        stage: String,
        kind: BotGate.Kind,
        pick: MediaKind,
        run: suspend (PictureBot) -> BotResult,
    ): BotFlow.Next.Send? {
        val bot = bot ?: return BotFlow.Next.Send(null)
        task.stage = stage
        task.progress = -1f
        return when (val next = BotFlow.next(run(bot), MediaEditSessionAskGate(this, kind))) {
            is BotFlow.Next.Send -> next
            BotFlow.Next.PickAgain -> { pickAgain = pick; null }
        }
    }

    /** Remember a sent file's bot note. Synchronized: [notes] is read from
     *  other threads. */
    private fun keepNote(key: String, note: BotNote?) {
        if (note != null) synchronized(this) { noteMap[key] = note }
    }

    fun addVoice(file: File) {
        if (!enabled || ended || saving || voiceLeft() == 0) return
        notice = null
        startUpload(MediaUpload(MediaKind.VOICE), "Couldn't save your voice clip") { upload ->
            // A voice clip has no bot review.
            upload.stage = "Uploading…"
            val bytes = withContext(Dispatchers.IO, MediaEditSessionReadVoiceFile(file))
            val key = client.upload(MediaKind.VOICE, bytes,
                onProgress = MediaEditSessionVoiceUploadProgress(upload),
                onStored = MediaEditSessionVoiceStored(this))
            // Keep the clip cached locally.
            client.putInCache(key, bytes)
            voice = key
        }
    }

    private fun startUpload(upload: MediaUpload, failure: String, block: suspend (MediaUpload) -> Unit) {
        uploads.add(upload)
        scope.launch(block = MediaEditSessionRunUpload(block, upload, this, failure))
    }

    /** Uploads a prepared photo or video plus its thumbnail. If the thumbnail
     *  cannot be stored, the uploaded file is released and the upload fails. */
    private suspend fun uploadWithThumb(
        kind: MediaKind,
        prepared: MediaPrep.Prepared,
        upload: MediaUpload,
    ): String {
        val key = client.upload(kind, prepared.main,
            onProgress = MediaEditSessionMainUploadProgress(upload),
            onStored = MediaEditSessionMainStored(this))
        val thumb = prepared.thumb ?: return key
        upload.stage = "Finishing…"
        upload.progress = -1f
        try {
            try {
                client.uploadThumb(key, thumb)
            } catch (e: MediaException) {
                // One retry; a thumbnail that already landed counts as done.
                try {
                    client.uploadThumb(key, thumb)
                } catch (e: MediaClient.HttpFailure) {
                    if (e.code != "thumb_exists") throw e
                }
            }
        } catch (e: Exception) {
            // The main file is already on the server: release it.
            if (e !is CancellationException) {
                housekeeping.queueDelete(listOf(key)); flushDeletes()
            }
            throw e
        }
        client.putInCache(MediaKeys.thumbKey(key)!!, thumb)
        client.putInCache(key, prepared.main)
        return key
    }

    /** A file reached the server. One that lands after the session ended and
     *  was never on the profile is released at once. */
    internal fun stored(key: String) {
        housekeeping.markUploaded(key)
        val orphan = synchronized(this) {
            uploaded.add(key)
            ended && key !in original
        }
        if (orphan) {
            housekeeping.queueDelete(listOf(key))
            flushDeletes()
        }
    }

    // ---- What happens once saving has started. -------------------------

    fun abandon() {
        if (!enabled) return
        val staged = synchronized(this) {
            if (ended) return
            ended = true
            val stale = MediaDiff.afterAbandon(original, uploaded, savingKeys ?: emptySet())
            uploaded.removeAll(stale)
            stale
        }
        scope.cancel()
        housekeeping.queueDelete(staged)
        flushDeletes()
    }

    private var savingKeys: Set<String>? = null

    /** Writes the profile in a coroutine detached from the screen. */
    suspend fun save(keys: Collection<String>, write: suspend (MediaDiff.SavePlan) -> Unit) {
        val keep = keys.filter { it.isNotEmpty() }.toSet()
        val plan = synchronized(this) { MediaDiff.plan(approved, original - approved, keep) }
        beginSave(keep)
        savesRunning.incrementAndGet()
        ProfileSave.detached(MediaClient.background, Dispatchers.Main.immediate,
            MediaEditSessionSaveWrite(write, plan, this, keep))
    }

    private fun beginSave(keep: Set<String>) {
        saving = true
        if (!enabled) return
        synchronized(this) { savingKeys = keep }
        // Files this save removes stay undecided until the write is done.
        housekeeping.markUndecided(MediaDiff.removedBySave(original, keep))
    }

    internal fun saved(keep: Set<String>) {
        if (!enabled) return
        val stale = synchronized(this) {
            ended = true
            savingKeys = null
            MediaDiff.afterSave(
                original, uploaded, keep)
        }
        scope.cancel()
        housekeeping.forget(keep)
        housekeeping.queueDelete(stale)
        flushDeletes()
    }

    internal fun saveFailed() {
        saving = false
        if (!enabled) return
        synchronized(this) { savingKeys = null }
    }

    private fun flushDeletes() {
        MediaClient.background.launch { runCatching { housekeeping.flush(client) } }
    }

    companion object {
        /** Shared by every session: a save outlives its screen. */
        internal val savesRunning = AtomicInteger()
    }
}
