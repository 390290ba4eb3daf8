package com.fensalia.core.ui

import android.content.Context
import android.content.SharedPreferences
import com.fensalia.core.util.Welcome
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * App-wide state for the welcome note, so any screen can open it on demand.
 * Whether it auto-shows for a given user is persisted per user in
 * SharedPreferences under [Welcome.seenKey] of their uid; a key never written
 * reads as not seen.
 */
object WelcomeNote {
    val open = MutableStateFlow(false)

    /**
     * Opens the note automatically if [Welcome.shouldShow] says so for this
     * user's seen flag.
     */
    fun onHome(context: Context, uid: String) {
        if (Welcome.shouldShow(seen(context, uid))) open.value = true
    }

    fun reopen() { open.value = true }

    fun close(context: Context, uid: String?) {
        open.value = false
        if (uid != null) {
            prefs(context).edit().putBoolean(Welcome.seenKey(uid), true).apply()
        }
    }

    fun seen(context: Context, uid: String): Boolean =
        prefs(context).getBoolean(Welcome.seenKey(uid), false)

    /**
     * Erases the persisted record that [uid] has already seen the welcome note,
     * so the next [onHome] treats it as unseen again.
     */
    fun forget(context: Context, uid: String) {
        prefs(context).edit().remove(Welcome.seenKey(uid)).apply()
    }

    private fun prefs(context: Context): SharedPreferences = context.applicationContext
        .getSharedPreferences("welcome", Context.MODE_PRIVATE)
}
