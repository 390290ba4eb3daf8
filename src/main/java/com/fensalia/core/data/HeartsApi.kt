package com.fensalia.core.data

/**
 * The network API, behind a port.
 */
interface HeartsApi {
    suspend fun post(path: String, body: Map<String, Any?>): ApiReply
    val isSetUp: Boolean
}
