package com.fensalia.core.data

import org.json.JSONObject

/**
 * A spend whose outcome was not known, stored so it can be checked later.
 *
 * ```
 *   - Body is a Map that JSONObject accepts. toJson/fromJson do not round-trip
 *     arbitrary types such as arrays or nested Maps.
 *   - Serialized as JSON so it can be kept in any key-value store.
 * ```
 */
data class PendingSpend(
    val key: String,
    val route: String,
    val body: Map<String, Any?>,
    /** When it was written. */
    val atMillis: Long,
    val doneText: String
) {
    fun toJson(): String = JSONObject()
        .put("key", key)
        .put("route", route)
        .put("body", JSONObject(body))
        .put("at", atMillis)
        .put("done", doneText)
        .toString()

    companion object {
        fun fromJson(text: String?): PendingSpend? {
            if (text == null) return null
            return runCatching {
                val o = JSONObject(text)
                PendingSpend(
                    key = o.getString("key"),
                    route = o.getString("route"),
                    body = jsonToMap(o.getJSONObject("body")),
                    atMillis = o.getLong("at"),
                    doneText = o.optString("done")
                )
            }.getOrNull()
        }

        /**
         * What to do with one replay: the stored spend is kept unless the reply
         * is definite.
         */
        fun keep(reply: ApiReply?): Boolean = reply == null || !reply.definite
    }
}
