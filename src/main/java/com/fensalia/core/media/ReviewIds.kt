package com.fensalia.core.media

import java.security.SecureRandom
import kotlin.random.Random
import kotlin.random.asKotlinRandom

/**
 * The id of one review row, `"{app}~{uid}~{tag}~{id}"`:
 * - a media row uses the key's folder as `tag` and the file id of the key as `id`;
 * - a main-photo row uses `m` as `tag` and a random `id`;
 * - a meme row uses `l` as `tag` and the post id as `id`.
 */
object ReviewIds {

    /** The `app` value of a Mingle row. */
    const val MINGLE = "m"

    /** The `app` value of a Dating row. */
    const val DATING = "d"
    fun kindWord(kind: MediaKind): String = when (kind) {
        MediaKind.PHOTO -> "photo"
        MediaKind.VIDEO -> "video"
        MediaKind.VOICE -> "voice"
    }

    private fun mediaKind(word: String): MediaKind? = when (word) {
        "photo" -> MediaKind.PHOTO; "video" -> MediaKind.VIDEO; "voice" -> MediaKind.VOICE; else -> null
    }

    /**
     * A media key's review id, or null when the uid is malformed or the key is not the user's main key.
     */
    fun forKey(uid: String, key: String): String? {
        if (!uid.matches(UID) || !MediaKeys.isMainKey(key, uid)) return null
        val kind = MediaKeys.kindOf(key) ?: return null
        val id = key.substringAfterLast('/').substringBefore('.')
        return "$DATING~$uid~${kind.folder}~$id"
    }

    /** A new random id for a main-photo row. */
    fun newMain(app: String, uid: String, random: Random = secure): String {
        val id = String(CharArray(MAIN_ID_LENGTH) { ID_CHARS[random.nextInt(62)] })
        return "$app~$uid~m~$id"
    }

    /** The `app` value for an `ed`: Mingle for `"mingle"`, Dating otherwise. */
    fun appFor(ed: String): String = if (ed == "mingle") MINGLE else DATING

    private val secure: Random = SecureRandom().asKotlinRandom()

    /** Checks that a review id is well formed and belongs to the given user, app, kind and key. */
    fun isValid(itemId: String, uid: String, app: String, kind: String, key: String, ed: String = ""): Boolean {
        val parts = itemId.split('~')
        if (parts.size != 4 || !uid.matches(UID) || app !in listOf(DATING, MINGLE)) return false
        if (kind == "meme") {
            // Dating memes come from `play`/`adult`, Mingle memes from `mingle`.
            val audienceOk = app == DATING && ed in listOf("play", "adult") || app == MINGLE && ed == "mingle"
            val img = Regex("${if (ed == "adult") "ma/" else "m/"}${Regex.escape(uid)}/[A-Za-z0-9]{24}[.](jpg|gif)")
            return audienceOk && parts[3].matches(POST_ID) && itemId == forMeme(app, uid, parts[3]) && img.matches(key)
        }
        if (kind == "main") {
            // The id is random, so only its alphabet and length can be checked.
            return key.isEmpty() && parts[0] == app && parts[1] == uid && parts[2] == "m" &&
                parts[3].length == MAIN_ID_LENGTH && parts[3].all(ID_CHARS::contains)
        }
        val k = mediaKind(kind) ?: return false
        // Media rows exist only for Dating; the key must be the one the id names.
        return app == DATING && parts[3].matches(FILE_ID) &&
            itemId == "$DATING~$uid~${k.folder}~${parts[3]}" && key == "u/$uid/${k.folder}/${parts[3]}.${k.extension}"
    }

    /** The review id of a meme post. */
    fun forMeme(app: String, uid: String, postId: String): String =
        "$app~$uid~l~$postId"

    private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private const val MAIN_ID_LENGTH = 20
    private val UID = Regex("[A-Za-z0-9_-]{1,128}")
    private val FILE_ID = Regex("[A-Za-z0-9]{24}")
    private val POST_ID = Regex("[A-Za-z0-9]{20}")
}
