@file:JvmName("HeartsCallsKt")

package com.fensalia.core.data

import org.json.JSONArray
import org.json.JSONObject

/** Converts a JSONObject to a map, nested objects and arrays included. */
fun jsonToMap(o: JSONObject): Map<String, Any?> {
    val out = linkedMapOf<String, Any?>()
    for (k in o.keys()) out[k] = jsonValue(o.opt(k))
    return out
}

private fun jsonValue(v: Any?): Any? = when (v) {
    is JSONObject -> jsonToMap(v)
    is JSONArray -> (0 until v.length()).map { jsonValue(v.opt(it)) }
    JSONObject.NULL -> null
    else -> v
}
