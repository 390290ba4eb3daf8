/*
 * Holds strings and string sets in two separate maps, so one key can carry both.
 */
package com.fensalia.core.data

/** In-memory key-value store. */
class MemoryStore : KeyValueStore {
    private val strings = HashMap<String, String>()
    private val sets = HashMap<String, Set<String>>()
    override fun getString(key: String): String? = strings[key]
    /**
     * A null value deletes the key, so getString then returns null.
     */
    override fun putString(key: String, value: String?) { if (value == null) strings.remove(key) else strings[key] = value }
    override fun getStrings(key: String): Set<String> = sets[key].orEmpty()
    override fun putStrings(key: String, value: Set<String>) { sets[key] = value }
}
