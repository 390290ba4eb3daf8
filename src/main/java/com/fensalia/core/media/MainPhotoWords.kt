/*
 * Maps the pick, show and waiting flags to a badge and line taken from the given words, or to
 * NONE.
 */
package com.fensalia.core.media

/**
 * Decides what, if anything, is said where the main photo sits.
 */
data class MainPhotoWords(val badge: String?, val line: String?) {
    companion object {
        val NONE = MainPhotoWords(badge = null, line = null)

        fun of(
            words: MemberWords,
            picked: Boolean,
            pickedShows: Boolean,
            waiting: Boolean,
            hasCurrent: Boolean,
        ): MainPhotoWords {
            // Words appear only for a picked photo that doesn't show yet, or an unpicked one that
            // is waiting; both cases get the same badge.
            if (picked && pickedShows) return NONE
            if (!picked && !waiting) return NONE

            val line = if (hasCurrent) words.keepsCurrent else words.noneYet
            return MainPhotoWords(badge = words.waitingMain, line = line)
        }
    }
}
