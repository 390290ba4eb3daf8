package com.fensalia.core.media

/**
 * What the editor and the Me screen read about the owner's own media,
 * built from their review items and the media on file.
 */
public data class OwnerMedia(
    public val lists: EditorLists,
    public val waitingMain: ReviewItem?,
    public val waitingMainIds: List<String>,
    public val rejected: List<ReviewItem>,
    public val live: List<ReviewItem>,
    public val words: MemberWords = MemberWords.BEFORE,
    /** Review items that are currently shown; the timers read from here. */
    public val shown: List<ReviewItem> = emptyList(),
) {
    /** The editor badge for a key that is being added or is waiting for review. */
    public fun badge(key: String): String? = when (key) {
        in lists.adding -> words.adding
        in lists.waiting -> words.waiting
        else -> null
    }

    public val anyWaiting: Boolean get() = waitingMain != null || lists.waiting.isNotEmpty()

    /** The status line for the Me screen, if any. */
    public val meLine: String? get() = when {
        rejected.isNotEmpty() -> NOT_APPROVED_LINE
        anyWaiting -> words.waitingLine
        else -> null
    }

    /** Shown items older than 30 days that are no longer in use: a main item
     *  whose photo isn't the current main photo, or any other item whose key
     *  isn't approved. */
    public fun expired(now: Long, mainPhoto: String?): List<ReviewItem> =
        shown.filter {
            it.atMillis > 0L && (it.atMillis + 30L * 24 * 60 * 60 * 1000) < now &&
                if (it.kind == "main") mainPhoto != null && it.photo != mainPhoto else it.key !in lists.approved
        }

    /** Keys of shown photos older than a day that are in none of the editor's lists. */
    public fun staleKeys(now: Long): List<String> =
        shown.filter {
            it.kind == "photo" && it.atMillis > 0L && (it.atMillis + 24L * 60 * 60 * 1000) < now &&
                it.key !in lists.approved && it.key !in lists.adding && it.key !in lists.waiting
        }.map { it.key }

    /** The toast for items that went live, if any. */
    public val liveToast: String? get() = when {
        live.isEmpty() -> null
        live.size > 1 -> "Your new pictures are live"
        live[0].kind == "video" -> "Your new video is live"
        live[0].kind == "voice" -> "Your voice intro is live"
        else -> "Your new photo is live"
    }

    public companion object {
        public const val NOT_APPROVED_LINE: String = "A picture wasn't approved – see why"

        /** Empty lists and safe defaults. */
        public val NONE: OwnerMedia = OwnerMedia(
            lists = EditorLists(emptyList(), emptyList(), "", emptySet(), emptySet(), emptySet()),
            waitingMain = null, waitingMainIds = emptyList(), rejected = emptyList(), live = emptyList(),
        )

        /** Builds the owner's media from their review items for this app, oldest
         *  first, together with the gallery, videos and voice on file. */
        public fun merge(
            uid: String, app: String, gallery: List<String>, videos: List<String>,
            voice: String, items: List<ReviewItem>,
            words: MemberWords = MemberWords.BEFORE, adding: Collection<String> = emptyList(),
        ): OwnerMedia {
            val photos = items.filter { it.uid == uid && it.app == app && !it.isMeme }
                .sortedBy { it.atMillis }
            val waiting = photos.filter { it.state == "pending" }
            val waitingKeys = waiting.filter { !it.isMain }.map { it.key }
            val waitMain = waiting.lastOrNull { it.isMain && it.photo.isNotEmpty() }
            val ok = photos.filter { it.state == "approved" }
            val shownItems = photos.filter { it.isShown }
            val liveItems = photos.filter { it.state == "live" }
            val approved = ok + liveItems + shownItems
            val extras = approved.filter { !it.isMain }.map { it.key }
            val shownPhotoKeys = shownItems.filter { it.kind == "photo" }.map { it.key }.toSet()
            val editor = EditorLists.of(uid, gallery, videos, voice, waitingKeys, extras, adding.filter { it in shownPhotoKeys })
            val waitMainIds = waiting.filter { it.isMain }.map { it.id }
            val rejected = photos.filter { it.state == "rejected" }
            val approvedItems = ok.filter { it.isMain || it.key in editor.approved }
            return OwnerMedia(editor, waitMain, waitMainIds, rejected, approvedItems,
                words, shownItems)
        }
    }
}
