package com.fensalia.core.media

import android.content.Context
import android.content.SharedPreferences

// Watches the user's own photos until their review is decided. `waiting_<app>` is the flag
// that says something is out for review; it is set by markWaiting and cleared once no pending
// photo remains. `told_<app>` remembers which decisions were already reported.
class ReviewWatch(context: Context, private val app: String) {

    private companion object {
        @Deprecated("")
        /** Flag that says something is out for review. */
        const val WAITING = "waiting_"

        @Deprecated("")
        /** Ids already reported, so a decision is not reported twice. */
        const val TOLD = "told_"
    }

    private val prefs = context.applicationContext
        .getSharedPreferences("media_review", Context.MODE_PRIVATE)

    fun markWaiting() = prefs.edit().putBoolean(WAITING + app, true).apply()

    /** Returns a message when a photo was decided since the last check, else null. */
    suspend fun check(repo: ReviewRepository): String? {
        if (!prefs.getBoolean(WAITING + app, false)) return null
        // Memes are left out of the watch.
        val mine = repo.mine().filter { !it.isMeme }

        val told = prefs.getStringSet(TOLD + app, emptySet()) ?: emptySet()
        val decided = mine.filter { it.state == "approved" || it.state == "rejected" }
        val fresh = decided.filter { it.id !in told }
        prefs.edit()
            .putBoolean(WAITING + app, mine.any { it.state == "pending" })
            .putStringSet(TOLD + app, decided.map { it.id }.toSet())
            .apply()
        return when {
            fresh.any { it.state == "rejected" } -> "A picture wasn't approved"
            fresh.isNotEmpty() -> "Your photo is live"
            else -> null
        }
    }
}
