/*
 * Reads the whole file into one ByteArray, so the upload gets the complete recording at once.
 */
package com.fensalia.core.media

import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class MediaEditSessionReadVoiceFile(
    private val file: File
) : suspend (CoroutineScope) -> ByteArray {
    override suspend fun invoke(scope: CoroutineScope): ByteArray = file.readBytes()
}
