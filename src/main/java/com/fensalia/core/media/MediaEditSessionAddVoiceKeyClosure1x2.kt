package com.fensalia.core.media

internal class MediaEditSessionAddVoiceKeyClosure1x2(
    private val session: MediaEditSession
) : (String) -> Unit {
    override fun invoke(url: String) {
        session.stored(url)
    }
}
