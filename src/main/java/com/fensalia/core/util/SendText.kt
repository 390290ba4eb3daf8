package com.fensalia.core.util

import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * The user-facing copy for a send that fails, decided on the error *name* a
 * Firestore code carries.
 */
object SendText {
    /** The copy for a profile write the rules refuse (the target is unavailable). */
    const val UNAVAILABLE = "This profile isn't available."

    /** The copy for a send that failed for any other reason. */
    const val FAILED = "Couldn't send. Check your connection and try again."

    /** The user-facing line for an error's code [code] (Firestore's `code.name`). */
    fun failed(code: String?): String = when (code) {
        "PERMISSION_DENIED", "NOT_FOUND" -> UNAVAILABLE
        else -> FAILED
    }

    /** The user-facing line for a failed send that carries [e] (reads its code's name). */
    fun failedOf(e: Throwable): String = failed((e as? FirebaseFirestoreException)?.code?.name)
}
