package com.fensalia.core.media

import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Writes [bytes] into the media cache under the file name for [key].
 * Best effort: any failure is swallowed.
 */
internal class MediaClientWriteCache(
    private val key: String,
    private val client: MediaClient,
    private val bytes: ByteArray,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!MediaKeys.isServable(key)) return
        runCatching {
            val directory = client.cacheDir.apply { mkdirs() }
            val staged = File(directory, "${MediaKeys.cacheFileName(key)}.part")
            staged.writeBytes(bytes)
            if (!staged.renameTo(File(directory, MediaKeys.cacheFileName(key)))) staged.delete()
            client.trimCache(directory, MediaKeys.cacheFileName(key))
        }
    }
}
