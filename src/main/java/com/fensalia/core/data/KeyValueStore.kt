package com.fensalia.core.data

/**
 * Reads and writes strings and string sets by key.
 */
interface KeyValueStore {
    fun getString(key: String): String?
    fun getStrings(key: String): Set<String>
    fun putString(key: String, value: String?)
    fun putStrings(key: String, value: Set<String>)
}
