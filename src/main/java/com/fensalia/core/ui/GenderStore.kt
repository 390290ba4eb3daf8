package com.fensalia.core.ui

import android.content.Context

import androidx.core.content.edit

import com.fensalia.core.util.GenderWords

/**
 * The phone's local store of gender words, one entry per account per app,
 * keyed by GenderWords.localKey.
 */
object GenderStore {
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("gender", Context.MODE_PRIVATE)

    fun local(context: Context, uid: String, app: String): String? =
        prefs(context).getString(GenderWords.localKey(uid, app), null)

    /** Stores the local word set, or removes it when `local` is null. */
    fun keep(context: Context, uid: String, app: String, local: String?) {
        prefs(context).edit(commit = false) {
            if (local == null) remove(GenderWords.localKey(uid, app))
            else putString(GenderWords.localKey(uid, app), local)
        }
    }

    /** Drops every entry this phone holds for this login and nothing else,
        so other accounts on the same handset keep theirs. */
    fun forgetOnThisPhone(context: Context, uid: String) {
        val p = prefs(context)
        p.edit(commit = false) {
            GenderWords.keysOf(uid, p.all.keys).forEach { remove(it) }
        }
    }
}
