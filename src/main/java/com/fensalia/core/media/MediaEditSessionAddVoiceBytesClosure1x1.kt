package com.fensalia.core.media

import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class MediaEditSessionAddVoiceBytesClosure1x1(
    private val file: File
) : suspend (CoroutineScope) -> ByteArray {
    override suspend fun invoke(scope: CoroutineScope): ByteArray = file.readBytes()
}
