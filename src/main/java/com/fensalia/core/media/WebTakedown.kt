package com.fensalia.core.media

/** A takedown request sent through the web form, as the media server queues it. */
data class WebTakedown(
    val id: String,
    val receivedAt: String,
    val name: String,
    val contact: String,
    val location: String,
    val description: String,
    val signature: String,
    val country: String,
)
