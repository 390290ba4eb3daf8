/*
 * Returns the cached file for a servable media key, downloading it first when the cached copy is
 * missing or empty. A per-key Mutex from MediaClient.fetchLocks makes concurrent callers for one
 * key wait for a single download instead of writing the same file at once. A cache hit only
 * refreshes the file's modification time.
 */
package com.fensalia.core.media

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class MediaClientFetchFile(
    private val key: String,
    private val client: MediaClient,
) : suspend (CoroutineScope) -> File {
    override suspend fun invoke(scope: CoroutineScope): File {
        if (!MediaKeys.isServable(key)) throw MediaException("That isn't a photo, video or voice clip.")

        val directory = client.cacheDir.apply { mkdirs() }
        val file = File(directory, MediaKeys.cacheFileName(key))

        // putIfAbsent makes racing callers share whichever Mutex was stored first.
        var lock = MediaClient.fetchLocks[key]
        if (lock == null) {
            val fresh = Mutex()
            val existing = MediaClient.fetchLocks.putIfAbsent(key, fresh)
            lock = existing ?: fresh
        }

        lock.withLock {
            if (file.length() > 0) {
                // Touch the cached file so its modification time reflects this use.
                file.setLastModified(System.currentTimeMillis())
            } else {
                client.download(key, file)
                client.trimCache(directory, file.name)
            }
        }
        return file
    }
}
