// Stand-in for Firebase Auth (a sign-in service, not served here): accounts in memory for this process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * One account per Google `sub` (or email when the token has no sub). Signing in with a
 * [GoogleAuthProvider] credential signs in the account its id token names; the token is a JWT
 * (its payload is read, the signature is not checked) or a bare JSON object such as
 * `{"sub":"tester-a","email":"tester-a@example.test"}`. Fields beyond Google's standard ones
 * (e.g. `"admin": true`) become the account's custom claims; each sign-in sets the account's
 * name, email and claims from its token.
 */
class FirebaseAuth private constructor() {
    private val accounts = ConcurrentHashMap<String, FirebaseUser>()
    private val issued = ConcurrentHashMap<String, Map<String, Any>>() // ID token → its claims

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val (uid, fields) = try { identify(credential) } catch (e: Exception) { return Tasks.forException(e) }
        val user = accounts.getOrPut(uid) { FirebaseUser(uid) }
        user.displayName = fields["name"] as? String
        user.providerData = listOf(UserInfo("google.com", (fields["sub"] ?: fields["email"]).toString()))
        user.profile = buildMap {
            putAll(fields.filterKeys { it !in STANDARD })
            put("sub", uid); put("user_id", uid)
            listOf("email", "email_verified", "name").forEach { k -> fields[k]?.let { put(k, it) } }
        }
        user.cached = null
        currentUser = user
        return Tasks.forResult(object : AuthResult { override val user: FirebaseUser = user })
    }

    /** Signs out; the account's ID tokens stop being accepted. */
    fun signOut() {
        currentUser?.let { revoke(it.uid) }
        currentUser = null
    }

    /**
     * The claims of a token [FirebaseUser.getIdToken] issued (uid under `sub` and `user_id`, plus
     * `email`, `name` and custom claims such as `admin`), or null when it is unknown or revoked.
     * The media server stand-in checks the app's Bearer tokens with this.
     */
    fun verifyIdToken(token: String): Map<String, Any>? = issued[token]

    /** The uid a credential's id token names, and the token's fields. */
    internal fun identify(credential: AuthCredential): Pair<String, Map<String, Any>> {
        val fields = parse(credential.idToken ?: throw IllegalArgumentException("A Google credential needs an id token."))
        val key = (fields["sub"] ?: fields["email"])?.toString()
            ?: throw IllegalArgumentException("The id token names no account (no sub, no email).")
        return uidFor(key) to fields
    }

    internal fun issue(user: FirebaseUser): GetTokenResult {
        val bytes = ByteArray(32).also { random.nextBytes(it) }
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        issued[token] = user.profile
        return GetTokenResult(token, user.profile)
    }

    internal fun remove(user: FirebaseUser) {
        revoke(user.uid)
        accounts.remove(user.uid)
        if (currentUser === user) currentUser = null
    }

    private fun revoke(uid: String) {
        issued.values.removeIf { it["user_id"] == uid }
        accounts[uid]?.cached = null
    }

    companion object {
        private val instance = FirebaseAuth()
        private val random = SecureRandom()
        private val STANDARD = setOf(
            "iss", "azp", "aud", "sub", "email", "email_verified", "at_hash", "name", "picture",
            "given_name", "family_name", "locale", "hd", "nonce", "iat", "exp", "nbf", "jti",
        )

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /** A 28-character uid (Firebase's length), the same for the same account key every time. */
        private fun uidFor(key: String): String {
            val digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            val hash = MessageDigest.getInstance("SHA-256").digest("google.com:$key".toByteArray())
            return String(CharArray(28) { digits[(hash[it].toInt() and 0xff) % digits.length] })
        }

        private fun parse(idToken: String): Map<String, Any> {
            val text = idToken.trim()
            val json = try {
                if (text.startsWith("{")) JSONObject(text)
                else JSONObject(String(Base64.getUrlDecoder().decode(text.split('.')[1]), Charsets.UTF_8))
            } catch (e: Exception) {
                throw IllegalArgumentException("The id token is neither a JWT nor a JSON object.", e)
            }
            @Suppress("UNCHECKED_CAST")
            return plain(json) as Map<String, Any>
        }

        private fun plain(value: Any?): Any? = when (value) {
            is JSONObject -> buildMap { value.keys().forEach { k -> plain(value.get(k))?.let { put(k, it) } } }
            is JSONArray -> List(value.length()) { plain(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }
    }
}

interface AuthResult {
    val user: FirebaseUser?
}

class FirebaseUser internal constructor(val uid: String) {
    @Volatile
    var displayName: String? = null
        internal set
    /** The account's sign-in: Google, with the Google account's own id. */
    @Volatile
    var providerData: List<UserInfo> = emptyList()
        internal set
    @Volatile internal var profile: Map<String, Any> = emptyMap()
    @Volatile internal var cached: GetTokenResult? = null

    /** The account's ID token, a new one when [forceRefresh] is set or none is held. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val token = cached?.takeIf { !forceRefresh } ?: FirebaseAuth.getInstance().issue(this).also { cached = it }
        return Tasks.forResult(token)
    }

    /** Succeeds when [credential] names this same account, fails otherwise. */
    fun reauthenticate(credential: AuthCredential): Task<Void?> = try {
        if (FirebaseAuth.getInstance().identify(credential).first != uid) error("The credential belongs to a different account (ERROR_USER_MISMATCH).")
        Tasks.forResult(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /** Deletes the account: its tokens stop working, and it is signed out. */
    fun delete(): Task<Void?> {
        FirebaseAuth.getInstance().remove(this)
        return Tasks.forResult(null)
    }
}

class UserInfo internal constructor(val providerId: String, val uid: String)

class GetTokenResult internal constructor(val token: String?, val claims: Map<String, Any>)
