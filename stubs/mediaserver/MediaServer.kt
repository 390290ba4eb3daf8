// Stand-in for the app's media server (not in this tree): an HTTP server on 127.0.0.1, in the app's
// own process, answering the `/v1/…` calls of MediaClient and HeartsClient. It checks each Bearer
// token against the Firebase Auth stand-in and routes the call; the routes live in MediaRoutes,
// PrivacyRoutes and WalletRoutes.
package mediaserver

import com.google.firebase.auth.FirebaseAuth
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/** One signed-in request: who sent it (from the verified token) and what it carries. */
class Call(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val body: ByteArray,
    val contentType: String?,
    val uid: String,
    val claims: Map<String, Any>,
) {
    val isAdmin: Boolean get() = claims["admin"] == true

    /** The account's email, lower-cased, unless the token says it is not verified. */
    val email: String?
        get() = (claims["email"] as? String)?.trim()?.lowercase()?.takeIf { it.isNotEmpty() && claims["email_verified"] != false }

    /** The body as a JSON object; an empty or unreadable body reads as `{}`. */
    val json: JSONObject by lazy { runCatching { JSONObject(String(body, Charsets.UTF_8)) }.getOrElse { JSONObject() } }
}

/** A reply: JSON (`{ok, code, error, …}`) or raw bytes. */
class Reply(val status: Int, val bytes: ByteArray, val type: String = "application/json") {
    companion object {
        fun ok(vararg fields: Pair<String, Any?>) = json(200, true, fields)

        fun fail(status: Int, code: String, error: String, vararg fields: Pair<String, Any?>) =
            json(status, false, arrayOf("code" to code, "error" to error, *fields))

        private fun json(status: Int, ok: Boolean, fields: Array<out Pair<String, Any?>>): Reply {
            val o = JSONObject().put("ok", ok)
            for ((k, v) in fields) o.put(k, if (v is Collection<*>) JSONArray(v) else v ?: JSONObject.NULL)
            return Reply(status, o.toString().toByteArray(Charsets.UTF_8))
        }
    }
}

object MediaServer {
    const val PROPERTY = "friends.media.url"
    private const val MAX_BODY = 13_000_000

    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()
    private var url: String? = null

    /** Adds (or replaces) the handler for [method] [path]; the path is matched exactly, without the query. */
    fun route(method: String, path: String, handler: (Call) -> Reply) {
        routes["$method $path"] = handler
    }

    /**
     * Starts the server once for this process (later calls return the same URL), points
     * MediaClient at it through the `friends.media.url` setting and returns its URL.
     */
    @Synchronized
    fun start(): String {
        url?.let { System.setProperty(PROPERTY, it); return it }
        MediaRoutes.install(); PrivacyRoutes.install(); NameRoutes.install(); WalletRoutes.install()
        var server: HttpServer? = null
        // Threads take their daemon flag from the thread that makes them: made on a daemon thread,
        // the server's dispatcher never keeps the process alive.
        val maker = Thread {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                executor = Executors.newCachedThreadPool { r -> Thread(r, "media-server").apply { isDaemon = true } }
                createContext("/") { handle(it) }
                start()
            }
        }
        maker.isDaemon = true
        maker.start(); maker.join()
        val started = "http://127.0.0.1:${server!!.address.port}"
        url = started
        System.setProperty(PROPERTY, started)
        return started
    }

    /**
     * Queues a takedown request as the web form (not part of this app) would; the admin screen
     * lists it. Returns its id.
     */
    fun queueTakedown(name: String, contact: String, location: String, description: String, signature: String, country: String): String =
        MediaRoutes.queueTakedown(name, contact, location, description, signature, country)

    private fun handle(x: HttpExchange) {
        val reply = try {
            val body = readBody(x)
            val token = x.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
            val claims = token?.takeIf { it.isNotEmpty() }?.let { FirebaseAuth.getInstance().verifyIdToken(it) }
            val uid = (claims?.get("user_id") ?: claims?.get("sub")) as? String
            val handler = routes["${x.requestMethod} ${x.requestURI.path}"]
            when {
                uid == null || claims == null -> Reply.fail(401, "sign_in", "Your sign-in has expired. Sign out and back in, then try again.")
                body == null -> Reply.fail(413, "too_big", "That file is too big.")
                handler == null -> Reply.fail(404, "not_available", "Not available")
                else -> {
                    val call = Call(x.requestMethod, x.requestURI.path, query(x.requestURI.rawQuery), body,
                        x.requestHeaders.getFirst("Content-Type"), uid, claims)
                    PrivacyRoutes.saw(call)
                    handler(call)
                }
            }
        } catch (e: Exception) {
            Reply.fail(500, "server_error", "The media server isn't working right now. Try again later.")
        }
        x.responseHeaders.set("Content-Type", reply.type)
        x.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        x.responseBody.use { it.write(reply.bytes) }
    }

    /** The whole request body, or null when it is over [MAX_BODY]. */
    private fun readBody(x: HttpExchange): ByteArray? {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(65_536)
        x.requestBody.use { input ->
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                if (out.size() + n > MAX_BODY) return null
                out.write(buffer, 0, n)
            }
        }
        return out.toByteArray()
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
}
