/*
 * Holds one moderation item as strings, with getters that test its state and kind against fixed
 * constants.
 */
package com.fensalia.core.media

/**
 * One media item a moderator decides on.
 */
data class ReviewItem(
    val id: String,
    val uid: String,
    val app: String,
    val ed: String,
    val kind: String,
    val key: String,
    val photo: String,
    val state: String,
    val reason: String,
    val atMillis: Long = 0,
) {
    /**
     * Only SHOWN, MAIN and MEME are compared by the getters below, and each is an exact,
     * case-sensitive match.
     */
    companion object {
        const val PENDING = "pending"
        const val APPROVED = "approved"
        const val REJECTED = "rejected"
        const val SHOWN = "shown"
        const val LIVE = "live"
        const val PHOTO = "photo"
        const val VIDEO = "video"
        const val VOICE = "voice"
        const val MAIN = "main"
        const val MEME = "meme"
    }

    /**
     * Recomputed on each read, so a copy() with another state answers for that state.
     */
    val isShown: Boolean get() = state == SHOWN
    val isMain: Boolean get() = kind == MAIN
    val isMeme: Boolean get() = kind == MEME
}
