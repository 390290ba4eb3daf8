/*
 * Reads the whole picture file into memory; a read error reaches the caller.
 */
package com.fensalia.core.ui

import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class LoungeFullPictureReadBytes(private val file: File) : suspend (CoroutineScope) -> ByteArray {
    override suspend fun invoke(scope: CoroutineScope): ByteArray = file.readBytes()
}
