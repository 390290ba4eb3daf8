package com.fensalia.core.ui

import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class LoungeScreenLoungeFullPictureBytesClosure1x1(private val file: File) : suspend (CoroutineScope) -> ByteArray {
    override suspend fun invoke(scope: CoroutineScope): ByteArray = file.readBytes()
}
