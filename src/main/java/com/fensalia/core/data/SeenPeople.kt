package com.fensalia.core.data

import com.fensalia.core.util.TimeText
import java.text.Normalizer
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared "people you've encountered" list.
 *
 * Keyed by uid so re-seeing someone refreshes the top row + timestamp instead of duplicating.
 */
object SeenPeople {
    /** Ceiling on the stored list (newest first). */
    const val MAX = 1000

    /** Retention window — encounters older than this are pruned. */
    const val KEEP_DAYS = 180

    data class Entry(val uid: String, val name: String, val app: String, val where: String, val at: Long)

    /**
     * Add/refresh [e]: keep one entry per uid with the newer timestamp,
     * drop self / hidden / invalid entries, prune expired entries, and cap the list.
     */
    fun add(list: List<Entry>, e: Entry, me: String, hidFromMe: Set<String> = emptySet(), now: Long): List<Entry> {
        val cleanName = e.name.trim()
        if (e.uid.isEmpty() || e.uid == me || e.uid in hidFromMe || cleanName.isEmpty()) return prune(list, me, now)
        if (e.where !in WHERE || e.app !in HideList.APPS) return prune(list, me, now)
        val idx = list.indexOfFirst { it.uid == e.uid }
        val updated =
            if (idx >= 0) {
                val existing = list[idx]
                listOf(if (existing.at > e.at) existing.copy(name = cleanName) else e.copy(name = cleanName))
            } else {
                listOf(e.copy(name = cleanName))
            }
        return prune(updated + list.filterNot { it.uid == e.uid }, me, now)
    }

    fun prune(list: List<Entry>, me: String, now: Long): List<Entry> =
        list
            .asSequence()
            .filter { entry -> entry.uid != me && now - entry.at < KEEP_DAYS.toLong() * 24L * 60L * 60L * 1000L }
            .sortedByDescending { it.at }
            .distinctBy { it.uid }
            .take(MAX)
            .toList()

    /** Normalize search text: fold accents, lowercase and trim. */
    fun searchKey(s: String): String =
        Normalizer
            .normalize(s.replace('’', '\''), Normalizer.Form.NFKD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase(Locale.ROOT)
            .trim()

    /** Search the Seen people by name only; blank returns the list unchanged.
     *  Normalization makes `Jose` match `José`. */
    fun search(list: List<Entry>, typed: String): List<Entry> {
        val query = searchKey(typed)
        return if (query.isEmpty()) list else list.filter { searchKey(it.name).contains(query) }
    }

    // Surface key to display label; also used to validate entries in add.
    val WHERE: Map<String, String> = linkedMapOf(
        "discover" to "Discover", "swipe" to "Swipe",
        "profile" to "a profile", "like" to "likes", "match" to "matches", "chat" to "chats",
        "people" to "People", "hi" to "said hi",
        "lounge" to "the Lounge", "discussions" to "Discussions", "hangout" to "hangouts",
    )

    /** Line shown as "Seen in <where> · <when>". */
    fun seenLine(e: Entry, now: Long): String {
        val a = TimeText.ago(Date(e.at), now)
        val surface = WHERE[e.where] ?: e.where
        return "Seen in $surface · ${if (a == "now") "just now" else "$a ago"}"
    }

    // --- JSON persistence ---
    fun toJson(list: List<Entry>): String {
        val arr = JSONArray()
        list.forEach {
            arr.put(
                JSONObject().put("uid", it.uid).put("name", it.name)
                    .put("app", it.app).put("where", it.where).put("at", it.at),
            )
        }
        return arr.toString()
    }

    fun fromJson(text: String): List<Entry> =
        runCatching {
            val arr = JSONArray(text)
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let {
                    val uid = it.optString("uid")
                    val name = it.optString("name")
                    if (uid.isEmpty() || name.isEmpty()) {
                        null
                    } else {
                        Entry(
                            uid,
                            name,
                            it.optString("app"),
                            it.optString("where"),
                            it.optLong("at"),
                        )
                    }
                }
            }
        }.getOrDefault(emptyList())
}
