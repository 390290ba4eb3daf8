package com.fensalia.core.media

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Remembers uploaded media whose fate has not been decided yet.
 *
 * UNSAVED  uploaded, but not yet adopted by a save
 * DELETE   no longer referenced, waiting to be deleted from storage
 */
class MediaHousekeeping(context: Context) {

    private val prefs = context.getSharedPreferences("media_pending", Context.MODE_PRIVATE)

    private fun read(name: String): Set<String> = prefs.getStringSet(name, emptySet())?.toSet().orEmpty()

    private fun write(unsaved: Set<String>, delete: Set<String>) {
        prefs.edit()
            .putStringSet(UNSAVED, unsaved)
            .putStringSet(DELETE, delete)
            .apply()
    }

    /** Chosen a file: uploaded, not yet decided. */
    @Synchronized
    fun markUploaded(key: String) = markUndecided(listOf(key))

    /** Put several things on the unsaved list in one write. */
    @Synchronized
    fun markUndecided(keys: Collection<String>) {
        if (keys.isEmpty()) return
        write(read(UNSAVED) + keys, read(DELETE))
    }

    /** Decided, and decided against: no longer this list's to wait for. */
    @Synchronized
    fun forget(keys: Collection<String>) {
        write(read(UNSAVED) - keys.toSet(), read(DELETE))
    }

    /** The record no longer points at these, so the storage holding them may go. */
    @Synchronized
    fun queueDelete(keys: Collection<String>) {
        if (keys.isEmpty()) return
        write(read(UNSAVED) - keys.toSet(), read(DELETE) + keys)
    }

    /** Whatever was undecided and is not kept moves to the delete list. */
    @Synchronized
    fun recover(kept: Set<String>) {
        write(emptySet(), read(DELETE) + MediaDiff.leftovers(read(UNSAVED), kept))
    }

    @Synchronized
    private fun done(key: String) = write(read(UNSAVED), read(DELETE) - key)

    @Synchronized
    fun clear() = write(emptySet(), emptySet())

    /**
     * Delete what is queued for deletion.
     *
     * Every key carries its owner, so only the signed-in member's own keys are ever touched.
     * Without a signed-in member nothing happens.
     */
    suspend fun flush(client: MediaClient) {
        flushLock.withLock {
            val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return

            read(DELETE).filter { MediaKeys.ownerOf(it) == uid }.forEach { key ->
                runCatching { client.delete(key) }.onSuccess { done(key) }
                // A failed delete stays queued for the next flush.
            }
        }
    }

    companion object {
        private const val UNSAVED = "unsaved"
        private const val DELETE = "delete"

        // Shared by all instances so only one flush runs at a time.
        private val flushLock = Mutex()

        fun clearAll(context: Context) = MediaHousekeeping(context).clear()
    }
}
