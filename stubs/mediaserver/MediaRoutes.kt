// Stand-in for the app's media server (not in this tree): the media routes. Stores uploaded photos,
// videos, voice clips, Lounge pictures and thumbnails in memory under fresh keys of the caller,
// serves them back, deletes and purges them; answers the review and Lounge hooks and the admin
// takedown queue.
package mediaserver

import com.fensalia.core.media.MediaKeys
import com.fensalia.core.media.MediaKind
import com.fensalia.core.media.MemeKeys
import com.fensalia.core.util.Lounge
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

internal object MediaRoutes {
    private class Blob(val bytes: ByteArray, val type: String)

    private val blobs: MutableMap<String, Blob> = ConcurrentHashMap()
    private val takedowns = CopyOnWriteArrayList<JSONObject>()
    private val random = SecureRandom()
    private const val THUMB_MAX = 80_000
    private const val MEME_MAX = 1_000_000

    fun install() {
        for (kind in MediaKind.values()) MediaServer.route("PUT", "/v1/media/${kind.endpoint}") { upload(it, kind) }
        MediaServer.route("PUT", "/v1/media/meme", ::uploadMeme)
        MediaServer.route("PUT", "/v1/thumb", ::uploadThumb)
        MediaServer.route("GET", "/v1/media", ::fetch)
        MediaServer.route("DELETE", "/v1/media", ::delete)
        MediaServer.route("POST", "/v1/purge") { Reply.ok("removed" to purge(it.uid)) }
        MediaServer.route("POST", "/v1/admin/purge") { c ->
            val uid = c.query["uid"].orEmpty()
            when {
                !c.isAdmin -> notAdmin()
                uid.isEmpty() || '/' in uid -> badRequest()
                else -> Reply.ok("removed" to purge(uid))
            }
        }
        MediaServer.route("POST", "/v1/review/nudge", ::nudge)
        // The Lounge hooks: the server has nothing to do with them here beyond accepting them.
        for (hook in listOf("live", "reported")) MediaServer.route("POST", "/v1/lounge/$hook") { c ->
            if (c.query["post"].isNullOrEmpty()) badRequest() else Reply.ok()
        }
        MediaServer.route("GET", "/v1/admin/takedowns") { c ->
            if (!c.isAdmin) notAdmin() else Reply.ok("requests" to takedowns.toList())
        }
        MediaServer.route("POST", "/v1/admin/takedowns/resolve") { c ->
            val id = c.query["id"].orEmpty()
            when {
                !c.isAdmin -> notAdmin()
                takedowns.removeIf { it.optString("id") == id } -> Reply.ok()
                else -> Reply.fail(404, "not_found", "That takedown request isn't there any more.")
            }
        }
    }

    fun queueTakedown(name: String, contact: String, location: String, description: String, signature: String, country: String): String {
        val id = token()
        takedowns += JSONObject().put("id", id).put("receivedAt", Instant.now().toString()).put("name", name)
            .put("contact", contact).put("location", location).put("description", description)
            .put("signature", signature).put("country", country)
        return id
    }

    private fun upload(c: Call, kind: MediaKind): Reply {
        check(c.body, c.contentType, listOf(kind.contentType), kind.maxBytes)?.let { return it }
        return store(c, "u/${c.uid}/${kind.folder}/${token()}.${kind.extension}", kind.contentType)
    }

    private fun uploadMeme(c: Call): Reply {
        val ed = c.query["ed"]
        if (ed !in listOf(Lounge.ED_MINGLE, Lounge.ED_ADULT, Lounge.ED_PLAY)) return badRequest()
        check(c.body, c.contentType, listOf("image/jpeg", "image/gif"), MEME_MAX)?.let { return it }
        val gif = c.contentType == "image/gif"
        val folder = if (ed == Lounge.ED_ADULT) "ma" else "m"
        return store(c, "$folder/${c.uid}/${token()}.${if (gif) "gif" else "jpg"}", c.contentType!!)
    }

    private fun uploadThumb(c: Call): Reply {
        val main = c.query["for"].orEmpty()
        val thumb = MediaKeys.thumbKey(main) ?: MemeKeys.thumbOf(main) ?: return badRequest()
        return when {
            ownerOf(main) != c.uid -> notYours()
            main !in blobs -> notFound()
            thumb in blobs -> Reply.fail(409, "thumb_exists", "This picture already has its small version.")
            else -> check(c.body, c.contentType, listOf("image/jpeg"), THUMB_MAX)
                ?: run { blobs[thumb] = Blob(c.body, "image/jpeg"); Reply.ok("key" to thumb) }
        }
    }

    private fun fetch(c: Call): Reply {
        val key = c.query["key"].orEmpty()
        if (!MediaKeys.isServable(key)) return badRequest()
        val blob = blobs[key] ?: return notFound()
        return Reply(200, blob.bytes, blob.type)
    }

    /** Deletes one main key of the caller and its thumbnail. */
    private fun delete(c: Call): Reply {
        val key = c.query["key"].orEmpty()
        if (!MediaKeys.isServable(key) || key.endsWith("_t.jpg")) return badRequest()
        if (ownerOf(key) != c.uid) return notYours()
        blobs.remove(key) ?: return notFound()
        (MediaKeys.thumbKey(key) ?: MemeKeys.thumbOf(key))?.let { blobs.remove(it) }
        return Reply.ok("deleted" to key)
    }

    /** Removes every file of [uid]; returns how many went. */
    private fun purge(uid: String): Int {
        val mine = blobs.keys.filter { ownerOf(it) == uid }
        mine.forEach { blobs.remove(it) }
        return mine.size
    }

    /**
     * A review item of the caller: `served` is true when it is already shown (its file can be
     * served), false while it waits; an item that is gone or not the caller's is `gone`.
     */
    private fun nudge(c: Call): Reply {
        val item = c.query["item"].orEmpty()
        if (item.isEmpty() || '/' in item) return badRequest()
        val doc = Tasks.await(FirebaseFirestore.getInstance().collection("media_review").document(item).get())
        if (!doc.exists() || doc.getString("uid") != c.uid) return Reply.fail(404, "gone", "That item isn't waiting any more.")
        return when (doc.getString("state")) {
            "shown" -> Reply.ok("served" to true)
            "pending" -> Reply.ok("served" to false)
            else -> Reply.fail(409, "not_pending", "That item was already decided.")
        }
    }

    /** Size and type checks of an upload; null when it passes. */
    private fun check(body: ByteArray, type: String?, types: List<String>, max: Int): Reply? = when {
        body.isEmpty() -> Reply.fail(400, "empty", "That file is empty.")
        body.size > max -> Reply.fail(413, "too_big", "That file is too big.")
        type !in types -> Reply.fail(415, "bad_type", "That kind of file isn't allowed.")
        else -> null
    }

    private fun store(c: Call, key: String, type: String): Reply {
        blobs[key] = Blob(c.body, type)
        return Reply.ok("key" to key, "sha256" to sha256Hex(c.body), "size" to c.body.size)
    }

    /** The owner of a media or Lounge key (`u/`, `m/`, `ma/` then the uid), or null when off-shape. */
    private fun ownerOf(key: String): String? = key.takeIf { MediaKeys.isServable(it) }?.split('/')?.get(1)

    private fun token(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        return String(CharArray(24) { chars[random.nextInt(chars.length)] })
    }

    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun badRequest() = Reply.fail(400, "bad_request", "The media server didn't accept that. Try again, or try a different file.")
    private fun notFound() = Reply.fail(404, "not_found", "That photo, video or voice clip isn't there any more.")
    private fun notYours() = Reply.fail(403, "not_yours", "You're not allowed to do that.")
    private fun notAdmin() = Reply.fail(403, "not_admin", "You're not allowed to do that.")
}
