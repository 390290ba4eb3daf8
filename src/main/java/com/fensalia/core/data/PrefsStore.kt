package com.fensalia.core.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Backs a store with android.content.SharedPreferences, the platform primitive.
 */
class PrefsStore(private val prefs: SharedPreferences) : KeyValueStore {

    constructor(context: Context, name: String) :
        this(context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE))

    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun putString(key: String, value: String?) {
        // apply(), not commit(): the write is asynchronous. A null value removes the key.
        prefs.edit().apply {
            if (value == null) remove(key) else putString(key, value)
        }.apply()
    }

    override fun getStrings(key: String): Set<String> =
        prefs.getStringSet(key, emptySet())?.toSet() ?: emptySet()

    override fun putStrings(key: String, value: Set<String>) {
        prefs.edit().putStringSet(key, value).apply()
    }
}
