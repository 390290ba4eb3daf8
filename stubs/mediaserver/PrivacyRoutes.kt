// Stand-in for the app's media server (not in this tree): the privacy routes ("cloak me by email").
// A hider's entries (SHA-256 of the cleaned, lower-cased address) are kept in Firestore at
// hide_emails/{hider}/list/{entry}, as the app reads them; every account whose verified email has
// that digest gets a mirror email_hiddenBy/{account}/list/{hider}, so the app leaves the hider out.
// The server learns accounts' emails from the ID tokens of their calls (the Auth stand-in has no
// look-up by email); a check-in brings the caller's mirrors up to date.
package mediaserver

import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

internal object PrivacyRoutes {
    private const val MAX_ENTRIES = 50
    private const val MAX_AT_ONCE = 10
    private val EMAIL = Regex("^[A-Za-z0-9.!#$%&'*+/=?^_`{|}~-]{1,64}@([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$")

    /** entry → uids of the accounts seen with that email; entry → uids that hide it. */
    private val accounts = ConcurrentHashMap<String, MutableSet<String>>()
    private val hiders = ConcurrentHashMap<String, MutableSet<String>>()

    private val db get() = FirebaseFirestore.getInstance()
    private fun list(hider: String) = db.collection("hide_emails").document(hider).collection("list")
    private fun mirror(account: String, hider: String) =
        db.collection("email_hiddenBy").document(account).collection("list").document(hider)

    fun install() {
        MediaServer.route("POST", "/v1/privacy/hide-email", ::add)
        MediaServer.route("POST", "/v1/privacy/hide-email/remove", ::remove)
        MediaServer.route("POST", "/v1/privacy/check-in", ::checkIn)
    }

    /** Notes the caller's verified email (every signed-in call passes here). */
    fun saw(c: Call) {
        c.email?.let { accounts.getOrPut(entryOf(it)) { ConcurrentHashMap.newKeySet() }.add(c.uid) }
    }

    fun entryOf(email: String): String =
        MessageDigest.getInstance("SHA-256").digest(email.trim().lowercase().toByteArray()).joinToString("") { "%02x".format(it) }

    /** Body `email` (one address, answered with `entry`) or `emails` (answered with `entries`, in order). */
    private fun add(c: Call): Reply {
        val many = c.json.optJSONArray("emails")
        val typed = when {
            many != null -> (0 until many.length()).map { many.opt(it) as? String ?: return badEmail() }
            c.json.opt("email") is String -> listOf(c.json.getString("email"))
            else -> return Reply.fail(400, "bad_request", "Something went wrong. Please update the app.")
        }.map { it.trim().lowercase() }
        if (typed.size > MAX_AT_ONCE) return Reply.fail(400, "too_many_at_once", "Up to 10 email addresses at a time.")
        if (typed.isEmpty() || typed.any { it.length > 254 || !EMAIL.matches(it) }) return badEmail()
        if (c.email?.let { it in typed } == true) return Reply.fail(400, "own_email", "That's your own email address.")
        val entries = typed.map(::entryOf)
        synchronized(this) {
            val held = Tasks.await(list(c.uid).get()).documents.map { it.id }.toSet()
            if ((held + entries).size > MAX_ENTRIES) {
                return Reply.fail(409, "too_many", "You can cloak yourself from up to 50 email addresses.")
            }
            for (entry in entries.distinct()) {
                if (entry !in held) Tasks.await(list(c.uid).document(entry).set(mapOf("createdAt" to FieldValue.serverTimestamp())))
                hiders.getOrPut(entry) { ConcurrentHashMap.newKeySet() }.add(c.uid)
                for (account in accounts[entry].orEmpty()) if (account != c.uid) {
                    Tasks.await(mirror(account, c.uid).set(mapOf("createdAt" to FieldValue.serverTimestamp())))
                }
            }
        }
        return if (many != null) Reply.ok("entries" to entries) else Reply.ok("entry" to entries.single())
    }

    /** Body `entry`: the caller stops hiding from that address; its mirrors go. */
    private fun remove(c: Call): Reply {
        val entry = c.json.opt("entry") as? String
        if (entry == null || entry.length != 64 || !entry.all { it in '0'..'9' || it in 'a'..'f' }) {
            return Reply.fail(400, "bad_request", "Something went wrong. Please update the app.")
        }
        synchronized(this) {
            Tasks.await(list(c.uid).document(entry).delete())
            hiders[entry]?.remove(c.uid)
            for (account in accounts[entry].orEmpty()) Tasks.await(mirror(account, c.uid).delete())
        }
        return Reply.ok("entry" to entry)
    }

    /**
     * The caller's mirrors become exactly the hiders whose list holds the caller's email. The
     * reply says nothing about them: nobody learns who hides from them.
     */
    private fun checkIn(c: Call): Reply {
        val entry = c.email?.let(::entryOf)
        synchronized(this) {
            val hiding = entry?.let { e ->
                hiders[e].orEmpty().filter { it != c.uid && Tasks.await(list(it).document(e).get()).exists() }
            }.orEmpty().toSet()
            val mirrors = db.collection("email_hiddenBy").document(c.uid).collection("list")
            val had = Tasks.await(mirrors.get()).documents.map { it.id }.toSet()
            for (hider in had - hiding) Tasks.await(mirrors.document(hider).delete())
            for (hider in hiding - had) Tasks.await(mirrors.document(hider).set(mapOf("createdAt" to FieldValue.serverTimestamp())))
        }
        return Reply.ok()
    }

    private fun badEmail() = Reply.fail(400, "bad_email", "That doesn't look like an email address.")
}
