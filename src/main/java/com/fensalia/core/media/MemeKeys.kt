package com.fensalia.core.media

import com.fensalia.core.util.Lounge

/**
 * Lounge picture keys: `m/{uid}/{token}.jpg|gif`, under `ma/` in the adult edition, with a
 * `_t.jpg` thumbnail beside each.
 */
object MemeKeys {

    private val MAIN = Regex("^(ma?)/([^/]{1,128})/[A-Za-z0-9]{24}\\.(jpg|gif)$")
    private val THUMB = Regex("^ma?/[^/]{1,128}/[A-Za-z0-9]{24}_t\\.jpg$")

    private fun folderOf(ed: String) = if (ed == Lounge.ED_ADULT) "ma" else "m"

    /** A main picture key of [uid] in edition [ed]. */
    fun isMain(key: String, uid: String, ed: String): Boolean {
        val m = MAIN.matchEntire(key) ?: return false
        return uid.isNotEmpty() && m.groupValues[1] == folderOf(ed) && m.groupValues[2] == uid
    }

    fun isGif(key: String): Boolean = key.endsWith(".gif")

    /** Any well-formed picture or thumbnail key, whoever owns it. */
    fun isServable(key: String): Boolean = MAIN.matches(key) || THUMB.matches(key)

    /** The thumbnail key of a main picture key, or null for anything else. */
    fun thumbOf(key: String): String? =
        if (MAIN.matches(key)) key.substringBeforeLast('.') + "_t.jpg" else null
}
