package com.fensalia.core.media

/** What the editor and the Me screen say about a member's pictures while they are checked. */
data class MemberWords(
    val adding: String,
    val waiting: String,
    val waitingLine: String,
    val waitingMain: String,
    val keepsCurrent: String,
    val noneYet: String,
) {
    companion object {
        /** The words before a picture has been checked. */
        val BEFORE = MemberWords(
            adding = "Adding…",
            waiting = "Waiting for a check",
            waitingLine = "A picture is waiting for a check",
            waitingMain = "Waiting for a check",
            keepsCurrent = "Your current photo shows until the new one is checked.",
            noneYet = "Your photo shows once it's checked.",
        )
    }
}
