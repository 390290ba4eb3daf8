package com.fensalia.core.media

import android.content.Context
import android.content.SharedPreferences

// Shown photos that have not yet been reported, stored per app in shared preferences as
// `key|atMs` entries until they are finished or pruned.
class ShownPhotos(context: Context, private val app: String) {

    private val prefs = context.applicationContext
        .getSharedPreferences("media_review", Context.MODE_PRIVATE)
    private val name = "shown_$app"

    private fun read(): Set<String> = prefs.getStringSet(name, emptySet())?.toSet() ?: emptySet()
    private fun write(entries: Set<String>) = prefs.edit().putStringSet(name, entries).apply()

    /** Remembers that this key was shown at `atMs`. */
    @Synchronized
    fun add(key: String, atMs: Long) = write(ShownList.add(read(), key, atMs))

    /** Drops these keys from the store. */
    @Synchronized
    fun forget(keys: Collection<String>) {
        if (keys.isNotEmpty()) write(ShownList.forget(read(), keys))
    }

    /** What was shown but not yet finished, mapped to when it was noticed.
     *  Prunes first, so it returns only entries younger than a day. */
    @Synchronized
    fun pending(now: Long): Map<String, Long> {
        val current = read()
        val kept = ShownList.prune(current, now)
        if (kept != current) write(kept)
        return ShownList.parse(kept)
    }

    /**
     * Finishes every pending key that has an item id in `shownItems`, forgets what is
     * resolved and keeps what should be retried. A key without an item id is forgotten
     * only when `fromServer` is set. Returns the keys that were added.
     */
    suspend fun finishAll(
        now: Long,
        shownItems: Map<String, String>,
        calls: ShownFinish.Calls,
        fromServer: Boolean
    ): List<String> {
        val done = mutableListOf<String>()
        val resolved = mutableListOf<String>()
        pending(now).keys.forEach { key ->
            val itemId = shownItems[key]
            if (itemId == null) {
                if (fromServer) resolved += key
                return@forEach
            }
            when (ShownFinish.finish(key, itemId, calls)) {
                ShownFinish.Result.ADDED -> { done += key; resolved += key }
                ShownFinish.Result.LATER -> {}
                ShownFinish.Result.DROP -> resolved += key
            }
        }
        forget(resolved)
        return done
    }

    companion object {
        /** Removes the stored entries of both apps. */
        fun clearAll(context: Context) {
            context.applicationContext
                .getSharedPreferences("media_review", Context.MODE_PRIVATE)
                .edit().remove("shown_d").remove("shown_m").apply()
        }
    }
}
