package com.fensalia.core.data

import com.fensalia.core.util.Hearts

/**
 * One reply from a backend function, already read into plain values.
 *
 * `status` is the HTTP status; `body` is the parsed JSON object. The accessors pull a field
 * out whatever its erased type, so a number that lands as the wrong boxed type - a `Long`
 * where an `Int` was expected - never throws a cast exception.
 */
data class ApiReply(
    val status: Int,
    val body: Map<String, Any?>,
) {
    val ok: Boolean get() = status in 200..299 && body["ok"] == true

    /** The stable reason id, or null. Screens branch on this, never on [error]. */
    val code: String? get() = body["code"] as? String

    /** Prose for a log line. What is shown to a person is [sentence]. */
    val error: String? get() = body["error"] as? String

    /** Numbers come out through here, never a raw cast, so a value boxed as a `Long`
     *  can never throw where only an `Int` was expected. */
    fun int(name: String): Int? = (body[name] as? Number)?.toInt()
    fun long(name: String): Long? = (body[name] as? Number)?.toLong()
    fun bool(name: String): Boolean = body[name] == true

    /** The sentence to put in front of a person for this reply. */
    val sentence: String get() = Hearts.sentence(code, body, error)

    /**
     * True when this is a real answer - any status below 500, or a backend that reports it
     * is not set up or misconfigured - rather than a broken round trip.
     *
     * An answer establishes the truth and may be stored; a dropped call establishes nothing
     * and must store nothing.
     */
    val definite: Boolean get() = status in 200..499 || code == "not_set_up" || code == "misconfigured"
}
