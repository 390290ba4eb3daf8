package com.fensalia.core.data

import com.google.firebase.auth.FirebaseAuth
import com.fensalia.core.media.MediaClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException

/**
 * The [HeartsApi] that posts JSON to the server behind [MediaClient], signed
 * with the current account's Firebase ID token.
 *
 * A `401` that isn't a `recent_login` request gets one forced token refresh
 * and a retry. Not being set up, being signed out, not getting a token, or not
 * reaching the server throws [HeartsNetworkException].
 */
class HeartsClient : HeartsApi {
    override val isSetUp: Boolean get() = MediaClient.isSetUp()

    override suspend fun post(path: String, body: Map<String, Any?>): ApiReply = withContext(Dispatchers.IO) {
        val first = send(path, body, token(force = false))
        if (first.status == 401 && first.code != "recent_login") {
            // The token was rejected: refresh it once and retry.
            send(path, body, token(force = true))
        } else first
    }

    /**
     * One round-trip. The body is written as JSON bytes of a fixed length.
     * An [IOException] is rethrown as [HeartsNetworkException]; an error
     * status comes back as an [ApiReply].
     */
    private fun send(path: String, body: Map<String, Any?>, token: String): ApiReply {
        val payload = JSONObject(body).toString().toByteArray(Charsets.UTF_8)
        val conn = URL(MediaClient.baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.connectTimeout = 15_000
        conn.readTimeout = 30_000
        conn.useCaches = false
        conn.doOutput = true
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Accept", "application/json")
        conn.setFixedLengthStreamingMode(payload.size)
        return try {
            conn.outputStream.use { it.write(payload) }
            val status = conn.responseCode
            // An error status carries its body on the error stream.
            val text = (if (status < 400) conn.inputStream else conn.errorStream)
                ?.use { it.readLimited() }
            val json = text?.let { runCatching { JSONObject(it) }.getOrNull() }
            ApiReply(status, json?.let(::jsonToMap) ?: emptyMap())
        } catch (cause: IOException) {
            // Offline, refused, timed out, or a reply that is too long. A JSON
            // body that won't parse is none of those.
            throw HeartsNetworkException(cause = cause)
        } finally {
            conn.disconnect()
        }
    }

    /** The current signed-in account's ID token, refreshed when asked. */
    private suspend fun token(force: Boolean): String {
        if (!isSetUp) throw HeartsNetworkException("Hearts aren't set up yet.")
        val user = FirebaseAuth.getInstance().currentUser
            ?: throw HeartsNetworkException("You're signed out. Sign in again, then try again.")
        return try {
            user.getIdToken(force).await().token
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            null
        } ?: throw HeartsNetworkException(
            "Couldn't confirm your sign-in. Check your internet connection and try again.",
        )
    }

    private fun InputStream.readLimited(max: Int = 200_000): String {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val n = read(buffer)
            if (n < 0) break
            if (out.size() + n > max) throw IOException("Reply too long")
            out.write(buffer, 0, n)
        }
        return out.toString(Charsets.UTF_8.name())
    }
}
