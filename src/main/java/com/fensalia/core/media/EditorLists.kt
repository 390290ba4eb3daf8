package com.fensalia.core.media

/**
 * Photo, video and voice lists for the editor. Approved keys come first;
 * pending keys are shown as waiting, decided keys stay out of the lists
 * and are only remembered in [kept].
 */
data class EditorLists(
    val gallery: List<String>,
    val videos: List<String>,
    val voice: String,
    val approved: Set<String>,
    val waiting: Set<String>,
    val kept: Set<String>,
    /** The member's own keys that are not approved yet. */
    val pending: Set<String> = emptySet(),
    /** Decided keys that are neither approved, pending nor being added. */
    val decided: Set<String> = emptySet(),
    /** Photo keys being added to the gallery, limited to its free room. */
    val adding: Set<String> = emptySet(),
) {
    companion object {
        fun of(
            uid: String,
            gallery: List<String>,
            videos: List<String>,
            voice: String,
            pending: Collection<String>,
            decided: Collection<String> = emptyList(),
            adding: Collection<String> = emptyList(),
        ): EditorLists {
            val galleryClean = MediaKeys.clean(gallery, uid, MediaKind.PHOTO, 19)
            val videosClean = MediaKeys.clean(videos, uid, MediaKind.VIDEO, 2)
            val voiceClean = MediaKeys.cleanVoice(voice, uid)
            val approved = (galleryClean + videosClean + voiceClean).filter { it.isNotEmpty() }.toSet()
            val waitingKeys = pending.filter { MediaKeys.isMainKey(it, uid) && it !in approved }.distinct()
            // Only the member's own photo keys that are neither approved
            // nor already waiting belong in the adding set.
            val addingKeys = adding.filter {
                MediaKeys.isMainKey(it, uid) &&
                    MediaKeys.kindOf(it) == MediaKind.PHOTO &&
                    it !in approved && it !in waitingKeys
            }.distinct()
            val decidedKeys = decided.filter {
                MediaKeys.isMainKey(it, uid) &&
                    it !in approved && it !in waitingKeys && it !in addingKeys
            }.toSet()
            // Voice is one slot; a waiting voice fills it only when there
            // is no approved one.
            val voiceTarget = voiceClean.ifEmpty { waitingOf(waitingKeys, MediaKind.VOICE).firstOrNull() ?: "" }
            val waiting = (waitingOf(waitingKeys, MediaKind.PHOTO) + waitingOf(waitingKeys, MediaKind.VIDEO) +
                listOf(voiceTarget).filter { it in waitingKeys }).toSet()
            // Added photos go into the gallery only up to the free room.
            val room = (19 - galleryClean.size - waitingOf(waitingKeys, MediaKind.PHOTO).size)
                .coerceAtLeast(0)
            val adder = addingKeys.take(room)
            return EditorLists(
                gallery = galleryClean + waitingOf(waitingKeys, MediaKind.PHOTO) + adder,
                videos = videosClean + waitingOf(waitingKeys, MediaKind.VIDEO),
                voice = voiceTarget,
                approved = approved,
                waiting = waiting,
                kept = approved + waitingKeys + decidedKeys + addingKeys,
                pending = waitingKeys.toSet(),
                decided = decidedKeys,
                adding = adder.toSet(),
            )
        }

        private fun waitingOf(keys: List<String>, kind: MediaKind) =
            keys.filter { MediaKeys.kindOf(it) == kind }
    }
}
