/*
 * Maps media-server failures to messages a person can act on. forStatus builds its message from a
 * status, optional server text and an optional code, and forException does the same for a thrown
 * error. forStatus tries, in order, profile codes (only when profile is set), Lounge codes, a 409
 * with no code, the server's own text, and then a fixed message per status. Nothing is stored
 * between calls, so they can come in any order.
 */
package com.fensalia.core.media

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.io.IOException
import javax.net.ssl.SSLException

/**
 * Turns media-pipeline failures into sentences a person can act on.
 */
object MediaErrors {

    /** Messages for Lounge media codes. */
    private val LOUNGE_CODES = mapOf(
        "pics_off" to "Pictures are off in the Lounge.",
        "daily_cap" to "You've added as many Lounge pictures as you can for today. Try again tomorrow.",
        "total_cap" to "You have as many Lounge pictures as you can keep. Delete some old posts first.",
        "blocked_picture" to "This picture can't be posted.",
        "under_review" to "This picture is being reviewed.",
        "thumb_exists" to "This picture already has its small version.",
        "thumb_late" to "That took too long. Please pick the picture again.",
    )

    /** Codes checked first for a profile edit, before the shared ones. */
    private val PROFILE_CODES = mapOf(
        "not_available" to "Not available",
        "thumb_locked" to CANT_USE,
        "blocked_picture" to CANT_USE,
    )

    fun forStatus(
        status: Int,
        workerMessage: String?,
        code: String? = null,
        profile: Boolean = false,
    ): String {
        // A code in both maps, such as blocked_picture, gives CANT_USE for a profile edit and the
        // Lounge sentence otherwise.
        if (profile) PROFILE_CODES[code]?.let { return it }
        LOUNGE_CODES[code]?.let { return it }

        // A 409 without a code is taken to mean the storage is full.
        if (status == 409 && code == null) return FULL

        // Server text beats the status table once blank or whitespace-only text is ruled out, and
        // it is cut to 300 characters, so a 5000-character body after trimming yields its first
        // 300.
        workerMessage?.trim()?.takeIf { it.isNotEmpty() }?.let { return it.take(300) }

        // Reached only with no matching code and no usable server text. A 409 with an unknown code
        // skips FULL and lands in the else branch, giving "(409)".
        return when (status) {
            400 -> "The media server didn't accept that. Try again, or try a different file."
            401 -> "Your sign-in has expired. Sign out and back in, then try again."
            403 -> "You're not allowed to do that."
            404 -> "That photo, video or voice clip isn't there any more."
            413 -> "That file is too big."
            415 -> "That kind of file isn't allowed."
            429 -> "The media server is busy right now (it has a daily limit). Try again later."
            in 500..599 -> "The media server isn't working right now. Try again later."
            else -> "The media server answered with an error ($status). Try again later."
        }
    }

    /**
     * Order matters here: the timeout, host, connect and SSL types are all IOException subclasses,
     * so they must be tested before the general IOException branch.
     */
    fun forException(e: Throwable): String = when (e) {
        is MediaException -> e.message ?: "Something went wrong with the media server."
        is SocketTimeoutException ->
            "The media server took too long to answer. Check your connection and try again."
        is UnknownHostException, is ConnectException ->
            "Couldn't reach the media server. Check your internet connection and try again."
        is SSLException ->
            "Couldn't make a secure connection to the media server. Try again later."
        is IOException ->
            "The connection to the media server broke off. Try again."
        else -> e.message ?: "Something went wrong."
    }

    /**
     * Same text as the not_available entry in PROFILE_CODES, which writes it out instead of using
     * this constant.
     */
    const val NOT_AVAILABLE = "Not available"
    const val CANT_USE = "This picture can't be used."
    /**
     * Returned by forStatus only for a 409 that carries no code.
     */
    const val FULL =
        "Things you removed still take up room until you save. " +
            "Save your profile first to free up space, then try again."
}
