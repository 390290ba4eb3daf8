package com.fensalia.core.media

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/**
 * Client for the media edge: uploads photos, videos and voice clips, fetches them into a capped
 * local cache, and makes the edge's smaller admin and Lounge calls. Every call carries the signed-in
 * user's ID token.
 */
class MediaClient(context: Context) {

    private val app: Context = context.applicationContext

    internal val cacheDir: File
        get() = File(app.cacheDir, "media")

    class HttpFailure(
        val status: Int,
        val code: String?,
        message: String,
    ) : MediaException(message)

    suspend fun upload(
        kind: MediaKind,
        bytes: ByteArray,
        contentType: String = kind.contentType,
        onProgress: (Float) -> Unit = MediaClientUploadProgressIgnored,
        onStored: (key: String) -> Unit = MediaClientUploadStoredIgnored,
    ): String {
        if (bytes.isEmpty()) throw MediaException("That file is empty.")
        if (bytes.size > kind.maxBytes) throw MediaException("That file is too big to upload.")
        return withContext(Dispatchers.IO) {
            val reply = exchange("PUT", "/v1/media/${kind.endpoint}", bytes, contentType, onProgress,
                profile = true)
            val key = reply.opt("key") as? String
            val uid = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
            // Only a main key of this user and of the uploaded kind is accepted.
            if (key == null || !MediaKeys.isMainKey(key, uid) || MediaKeys.kindOf(key) != kind) {
                throw MediaException("The media server sent back something unexpected. Try again.")
            }
            onStored(key)
            key
        }
    }

    /**
     * Upload a Lounge meme: a JPEG or a GIF, bytes untouched. The edge answers the key and the SHA-256
     * it computed; the key's shape and the hash are both checked. Returns the key and the hash.
     */
    suspend fun uploadMeme(
        bytes: ByteArray,
        contentType: String,
        ed: String,
        onStored: (key: String) -> Unit = MediaClientUploadMemeStoredIgnored,
    ): Pair<String, String?> {
        if (bytes.isEmpty()) throw MediaException("That picture is empty.")
        if (bytes.size > LoungeImage.MAX_BYTES) {
            throw MediaException("That picture is too big to upload.")
        }
        if (contentType != "image/jpeg" && contentType != "image/gif") {
            throw MediaException("Only JPEG and GIF pictures can go in the Lounge.")
        }
        // The hash the edge has to echo back for the upload to count as whole.
        val expectedSha256 = sha256Hex(bytes)
        return withContext(Dispatchers.IO) {
            val reply = exchange(
                "PUT", "/v1/media/meme?ed=${enc(ed)}",
                bytes, contentType, MediaClientUploadMemeProgressIgnored,
            )
            val key = reply.opt("key") as? String
            val replySha256 = reply.opt("sha256") as? String
            val uid = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
            // Only a meme key of this user and edition, of the uploaded picture type, is accepted.
            if (
                key == null ||
                !MemeKeys.isMain(key, uid, ed) ||
                MemeKeys.isGif(key) != (contentType == "image/gif")
            ) {
                throw MediaException("The media server sent back something unexpected. Try again.")
            }
            onStored(key)
            // The edge's hash must match ours, or the bytes didn't arrive whole.
            if (replySha256 != expectedSha256) throw MediaException("The picture didn't arrive whole. Try again.")
            key to replySha256
        }
    }

    suspend fun loungeLive(postId: String) {
        call("POST", "/v1/lounge/live?post=${enc(postId)}")
    }

    suspend fun loungeReported(postId: String) {
        call("POST", "/v1/lounge/reported?post=${enc(postId)}")
    }

    /** Upload the thumbnail for a photo, video or meme key. */
    suspend fun uploadThumb(forKey: String, bytes: ByteArray) {
        if (MediaKeys.thumbKey(forKey) == null && MemeKeys.thumbOf(forKey) == null) {
            throw MediaException("Only photos and videos have a thumbnail.")
        }
        if (bytes.isEmpty() || bytes.size > MediaKeys.THUMB_MAX_BYTES) {
            throw MediaException("That thumbnail is too big.")
        }
        call(
            "PUT", "/v1/thumb?for=${enc(forKey)}", bytes, "image/jpeg",
            profile = MediaKeys.thumbKey(forKey) != null,
        )
    }

    /** Ask the review server to nudge one waiting Lounge item forward. Returns true when something was served. */
    suspend fun nudge(itemId: String): Boolean {
        val reply = call("POST", "/v1/review/nudge?item=${enc(itemId)}")
        return reply.optBoolean("served", false)
    }

    /** The file behind [key], taken from the local cache or fetched into it. */
    suspend fun file(key: String): File = withContext(Dispatchers.IO, MediaClientFetchFile(key, this))

    /** Delete one of my files. A file that is already gone counts as deleted. */
    suspend fun delete(key: String) {
        if (!MediaKeys.isServable(key) || key.endsWith("_t.jpg")) {
            throw MediaException("That isn't a photo, video or voice clip.")
        }
        try {
            call("DELETE", "/v1/media?key=${enc(key)}")
        } catch (e: HttpFailure) {
            if (e.status != 404) throw e
        }
    }

    suspend fun purge() { call("POST", "/v1/purge") }

    suspend fun adminPurge(uid: String) { call("POST", "/v1/admin/purge?uid=${enc(uid)}") }

    /** The takedown requests queued at the edge; entries without an id are left out. */
    suspend fun takedowns(): List<WebTakedown> {
        val reply = call("GET", "/v1/admin/takedowns")
        val arr = reply.optJSONArray("requests") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { o ->
            WebTakedown(
                id = o.takedownString("id"),
                receivedAt = o.takedownString("receivedAt"),
                name = o.takedownString("name"),
                contact = o.takedownString("contact"),
                location = o.takedownString("location"),
                description = o.takedownString("description"),
                signature = o.takedownString("signature"),
                country = o.takedownString("country"),
            )
        }.filter { it.id.isNotEmpty() }
    }

    // [JSONObject.opt] answers JSON null as [JSONObject.NULL], whose text is "null". This yields ""
    // for both a missing field and a null one.
    private fun JSONObject.takedownString(name: String): String =
        opt(name)?.takeIf { it != JSONObject.NULL }?.toString().orEmpty()

    /** Close one web takedown request by id. */
    suspend fun resolveTakedown(id: String) {
        call("POST", "/v1/admin/takedowns/resolve?id=${enc(id)}")
    }

    /** Store [bytes] in the local cache under [key]. */
    suspend fun putInCache(key: String, bytes: ByteArray) {
        withContext(Dispatchers.IO, MediaClientWriteCache(key, this, bytes))
    }

    fun clearCache() {
        cacheDir.listFiles()?.forEach { it.delete() }
    }

    /**
     * The short calls every feature makes. `path` carries its own query string; bytes go up for PUT,
     * and the reply comes back as [JSONObject]. [profile] is passed on to [MediaErrors] when a failure
     * is phrased.
     */
    internal suspend fun call(
        method: String,
        path: String,
        body: ByteArray? = null,
        contentType: String? = null,
        onProgress: (Float) -> Unit = MediaClientCallProgressIgnored,
        profile: Boolean = false,
    ): JSONObject = withContext(Dispatchers.IO) {
        exchange(method, path, body, contentType, onProgress, profile)
    }

    /**
     * Send with the current token; on a 401 the token is forced fresh and the call is sent once more.
     * Whatever comes back the second time is final.
     */
    private suspend fun exchange(
        method: String,
        path: String,
        body: ByteArray?,
        contentType: String?,
        onProgress: (Float) -> Unit,
        profile: Boolean = false,
    ): JSONObject {
        try {
            return send(method, path, body, contentType, onProgress, idToken(false), profile)
        } catch (e: HttpFailure) {
            if (e.status != 401) throw e
        }
        return send(method, path, body, contentType, onProgress, idToken(true), profile)
    }

    internal suspend fun send(
        method: String,
        path: String,
        body: ByteArray?,
        contentType: String?,
        onProgress: (Float) -> Unit,
        token: String,
        profile: Boolean,
    ): JSONObject {
        val connection = open(method, path, token)
        return try {
            if (body == null) {
                if (method == "POST") {
                    // A POST without a body still declares a zero-length one.
                    connection.doOutput = true
                    connection.setFixedLengthStreamingMode(0)
                    connection.outputStream.close()
                }
            } else {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.setFixedLengthStreamingMode(body.size)
                connection.outputStream.use { out ->
                    var sent = 0
                    while (sent < body.size) {
                        // A cancelled send stops here, at the next chunk boundary.
                        coroutineContext.ensureActive()
                        val n = minOf(CHUNK, body.size - sent)
                        out.write(body, sent, n)
                        sent += n
                        onProgress(sent.toFloat() / body.size)
                    }
                }
            }
            val status = connection.responseCode
            val reply = readJson(if (status < 400) connection.inputStream else connection.errorStream)
            if (status !in 200..299 || reply?.optBoolean("ok") != true) {
                val code = reply?.opt("code") as? String
                throw HttpFailure(
                    status = status,
                    code = code,
                    message = MediaErrors.forStatus(status, reply?.opt("error") as? String, code, profile),
                )
            }
            reply
        } catch (e: MediaException) {
            throw e
        } catch (e: IOException) {
            // A lost connection becomes a readable error.
            throw MediaException(MediaErrors.forException(e))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * One GET into a `.part` file next to [target], renamed into place only once every byte is on
     * disk, so a file under its real name is complete. Same 401 retry as [exchange].
     */
    internal suspend fun download(key: String, target: File) {
        try {
            return downloadOnce(key, target, idToken(false))
        } catch (e: HttpFailure) {
            if (e.status != 401) throw e
        }
        downloadOnce(key, target, idToken(true))
    }

    internal suspend fun downloadOnce(key: String, target: File, token: String) {
        val connection = open("GET", "/v1/media?key=${enc(key)}", token)
        val part = File(target.path + ".part")
        try {
            val status = connection.responseCode
            if (status != 200) {
                val reply = readJson(connection.errorStream)
                val code = reply?.opt("code") as? String
                throw HttpFailure(
                    status, code,
                    MediaErrors.forStatus(status, reply?.opt("error") as? String, code, MediaKeys.ownerOf(key) != null),
                )
            }
            connection.inputStream.use { input ->
                part.outputStream().use { out ->
                    val buffer = ByteArray(CHUNK)
                    var total = 0L
                    while (true) {
                        coroutineContext.ensureActive()
                        val n = input.read(buffer)
                        if (n < 0) break
                        total += n
                        // A reply over the download cap is refused.
                        if (total > MAX_DOWNLOAD_BYTES) {
                            throw MediaException("That file is bigger than it should be.")
                        }
                        out.write(buffer, 0, n)
                    }
                }
            }
            if (part.length() == 0L || !part.renameTo(target)) {
                throw MediaException("Couldn't save that file on this phone. Is its storage full?")
            }
        } catch (e: MediaException) {
            throw e
        } catch (e: IOException) {
            throw MediaException(MediaErrors.forException(e))
        } finally {
            part.delete()
            connection.disconnect()
        }
    }

    /** JSON bodies are read only up to [MAX_JSON_BYTES]; an unreadable body yields null. */
    private fun readJson(stream: InputStream?): JSONObject? {
        val bytes = stream?.use { runCatching { readLimited(it, MAX_JSON_BYTES) }.getOrNull() } ?: return null
        return runCatching { JSONObject(bytes.toString(Charsets.UTF_8)) }.getOrNull()
    }

    /** Opens a connection to the edge with the token, timeouts and JSON accept header set. */
    private fun open(method: String, path: String, token: String): HttpURLConnection {
        if (!isSetUp()) throw MediaException("Photos, videos and voice aren't set up in this version yet.")
        val connection = URL("$baseUrl$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = CONNECT_TIMEOUT_MS
        connection.readTimeout = READ_TIMEOUT_MS
        connection.useCaches = false
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Accept", "application/json")
        return connection
    }

    /** The signed-in user's ID token, refreshed when [force] is set. */
    private suspend fun idToken(force: Boolean): String {
        val user = FirebaseAuth.getInstance().currentUser
            ?: throw MediaException("You're signed out. Sign in again, then try again.")
        val tokenError = "Couldn't confirm your sign-in. Check your internet connection and try again."
        return try {
            user.getIdToken(force).await().token
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        } ?: throw MediaException(tokenError)
    }

    /** Deletes the cached files [CachePlan] picks to stay under [CACHE_CAP_BYTES], sparing [keep]. */
    internal fun trimCache(dir: File, keep: String) {
        val files = dir.listFiles() ?: return
        val entries = files.filter { it.isFile && !it.name.endsWith(".part") }
            .map { CachePlan.Entry(it.name, it.length(), it.lastModified()) }
        CachePlan.evict(entries, CACHE_CAP_BYTES, keep).forEach { File(dir, it).delete() }
    }

    companion object {
        const val CACHE_CAP_BYTES = 250_000_000L

        /** The media server; the `friends.media.url` setting points it elsewhere (a local server). */
        val baseUrl: String get() = System.getProperty("friends.media.url", "https://media-edge.example").trimEnd('/')

        internal val fetchLocks = ConcurrentHashMap<String, Mutex>()

        val background = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun isSetUp(): Boolean = baseUrl.isNotEmpty()

        /** Whether the edge answered that an optional endpoint isn't available. */
        fun isNotAvailable(e: Throwable): Boolean =
            (e as? HttpFailure)?.code == "not_available"

        private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

        fun sha256Hex(bytes: ByteArray): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
            return digest.joinToString("", transform = MediaClientHexByte)
        }

        private fun readLimited(input: InputStream, max: Int): ByteArray {
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                if (out.size() + n > max) throw IOException("Reply too long")
                out.write(buffer, 0, n)
            }
            return out.toByteArray()
        }

        private const val CHUNK = 65_536
        private const val CONNECT_TIMEOUT_MS = 15_000
        private const val READ_TIMEOUT_MS = 60_000

        private const val MAX_DOWNLOAD_BYTES = 12_500_000L
        private const val MAX_JSON_BYTES = 1_000_000
    }
}
