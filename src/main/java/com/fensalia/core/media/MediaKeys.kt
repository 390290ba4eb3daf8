package com.fensalia.core.media

import java.security.MessageDigest

/**
 * The only key shapes this client is willing to send to be signed, fetched or deleted.
 * Anything off-shape or belonging to another member is dropped before a request is built.
 */
object MediaKeys {

    /** A member's main media key: owner, then folder, token and extension. */
    private val MAIN = Regex("^u/([^/]{1,128})/(p/[A-Za-z0-9]{24}\\.jpg|v/[A-Za-z0-9]{24}\\.mp4|a/[A-Za-z0-9]{24}\\.m4a)$")

    /** Same, for the derived reduced-size key. */
    private val THUMB = Regex("^u/([^/]{1,128})/[pv]/[A-Za-z0-9]{24}_t\\.jpg$")

    fun isMainKey(key: String, uid: String): Boolean =
        uid.isNotEmpty() && MAIN.matchEntire(key)?.groupValues?.get(1) == uid

    /** Any well-formed media key, whichever member owns it. */
    fun isServable(key: String): Boolean = MAIN.matches(key) || THUMB.matches(key) || MemeKeys.isServable(key)

    fun ownerOf(key: String): String? =
        (MAIN.matchEntire(key) ?: THUMB.matchEntire(key))?.groupValues?.get(1)

    fun kindOf(key: String): MediaKind? =
        MAIN.matchEntire(key)?.groupValues?.get(2)?.first()
            ?.let { folder -> MediaKind.values().firstOrNull { it.folder == folder } }

    /**
     * The reduced-size key for a main key, or null where the kind has none.
     */
    fun thumbKey(mainKey: String): String? {
        if (kindOf(mainKey) != MediaKind.PHOTO && kindOf(mainKey) != MediaKind.VIDEO) return null
        return mainKey.substringBeforeLast('.') + "_t.jpg"
    }

    /** This member's keys of one kind, each once, at most [max] of them. */
    fun clean(keys: List<String>, uid: String, kind: MediaKind, max: Int): List<String> =
        keys.filter { isMainKey(it, uid) && kindOf(it) == kind }.distinct().take(max)

    fun cleanVoice(key: String, uid: String): String =
        key.takeIf { isMainKey(it, uid) && kindOf(it) == MediaKind.VOICE } ?: ""

    /**
     * A stable, filesystem-safe name for a key.
     *
     * Keys contain slashes, so they are hashed; the extension is kept.
     */
    fun cacheFileName(key: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(40)
        val ext = key.substringAfterLast('.', "bin")
        return "$digest.$ext"
    }

    const val THUMB_MAX_BYTES = 80_000
}
