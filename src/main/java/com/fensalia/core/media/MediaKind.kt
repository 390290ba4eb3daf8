package com.fensalia.core.media

/** The kinds of media the client handles. */
enum class MediaKind(
    /** Endpoint name for this kind. */
    val endpoint: String,
    /** Folder letter in the key ('p', 'v', 'a'). */
    val folder: Char,
    /** File extension of the key. */
    val extension: String,
    /** MIME type of the stored file. */
    val contentType: String,
    /** Largest allowed size in bytes. */
    val maxBytes: Int,
) {
    PHOTO("photo", 'p', "jpg", "image/jpeg", 600_000),
    VIDEO("video", 'v', "mp4", "video/mp4", 12_000_000),
    VOICE("audio", 'a', "m4a", "audio/mp4", 1_000_000),
}
