// Stand-in for the app's media server (not in this tree): the "cloak me by first name" routes. A
// rule is kept at name_cloaks/{cloaker}/list/{rule} with a code made from the folded first name
// (never the name), and people it covers get a mirror name_hiddenBy/{person}/list/{cloaker}, so
// the app leaves the cloaker out. A person is covered when their profile's first name folds to the
// same code, their age is inside the rule's ages and, for a rule with miles, their profile's spot is
// within that distance of the cloaker's. Mirrors are brought up to date when a rule is added or
// removed, and for one person when their app sends a name check on saving a profile.
package mediaserver

import com.fensalia.core.data.CloakNames
import com.fensalia.core.util.Age
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

internal object NameRoutes {
    /** Everyone who has name rules. */
    private val cloakers = ConcurrentHashMap.newKeySet<String>()

    private val db get() = FirebaseFirestore.getInstance()
    private fun rules(uid: String) = db.collection("name_cloaks").document(uid).collection("list")
    private fun mirror(person: String, cloaker: String) =
        db.collection("name_hiddenBy").document(person).collection("list").document(cloaker)

    /** The profile collection of an app: "mingle" or "m" → m_profiles, "play" or "d" → d_profiles. */
    private fun profiles(app: String) = db.collection(if (app == "play" || app == "d") "d_profiles" else "m_profiles")

    fun install() {
        MediaServer.route("POST", "/v1/privacy/cloak-name", ::add)
        MediaServer.route("POST", "/v1/privacy/cloak-name/remove", ::remove)
        MediaServer.route("POST", "/v1/privacy/name-check", ::check)
    }

    private fun codeOf(name: String): String? = CloakNames.fold(name)?.let { folded ->
        MessageDigest.getInstance("SHA-256").digest(folded.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun add(c: Call): Reply {
        val code = codeOf(c.json.optString("name")) ?: return Reply.fail(400, "bad_name", "Type a first name with at least one letter.")
        val app = c.json.optString("app").takeIf { it == "mingle" || it == "play" }
            ?: return Reply.fail(400, "bad_request", "Something went wrong. Please update the app.")
        fun int(key: String) = if (c.json.isNull(key)) null else c.json.optInt(key)
        val miles = int("miles"); val ageMin = int("ageMin"); val ageMax = int("ageMax")
        if (!CloakNames.conditionsOk(miles, ageMin, ageMax)) return Reply.fail(400, "bad_request", "Something went wrong. Please update the app.")
        // A distance is measured from the cloaker's own profile.
        if (miles != null && !Tasks.await(profiles(app).document(c.uid).get()).exists()) {
            return Reply.fail(409, "consent_required", "Save your profile first.")
        }
        synchronized(this) {
            if (Tasks.await(rules(c.uid).get()).documents.size >= CloakNames.MAX) {
                return Reply.fail(409, "names_too_many", "You can cloak yourself from up to 20 names.")
            }
            val ref = rules(c.uid).document()
            Tasks.await(ref.set(mapOf("app" to app, "code" to code, "miles" to miles, "ageMin" to ageMin,
                "ageMax" to ageMax, "createdAt" to FieldValue.serverTimestamp())))
            cloakers += c.uid
            refresh(c.uid, app)
            return Reply.ok("rule" to ref.id)
        }
    }

    private fun remove(c: Call): Reply {
        val id = c.json.optString("rule").takeIf { CloakNames.isRule(it) }
            ?: return Reply.fail(400, "bad_request", "Something went wrong. Please update the app.")
        synchronized(this) {
            val rule = Tasks.await(rules(c.uid).document(id).get())
            Tasks.await(rule.reference.delete())
            rule.getString("app")?.let { refresh(c.uid, it) }
        }
        return Reply.ok("rule" to id)
    }

    /** Body: app, name, latE2, lngE2 of the profile being saved. The reply names no one. */
    private fun check(c: Call): Reply {
        val app = c.json.optString("app")
        val age = Tasks.await(db.collection("accounts").document(c.uid).get()).let { a ->
            Age.years((a.getLong("birthYear") ?: 0).toInt(), (a.getLong("birthMonth") ?: 0).toInt())
        }
        val me = Person(c.uid, c.json.optString("name"), age, c.json.optInt("latE2"), c.json.optInt("lngE2"))
        synchronized(this) {
            for (cloaker in cloakers) if (cloaker != c.uid) {
                val spot = Tasks.await(profiles(app).document(cloaker).get())
                val covered = Tasks.await(rules(cloaker).get()).documents
                    .any { profiles(it.getString("app") ?: "").path == profiles(app).path && covers(it, spot, me) }
                setMirror(me.uid, cloaker, covered)
            }
        }
        return Reply.ok()
    }

    private class Person(val uid: String, val name: String, val age: Int, val latE2: Int, val lngE2: Int)

    /** Every profile in [app] checked against all of [cloaker]'s rules there. */
    private fun refresh(cloaker: String, app: String) {
        val spot = Tasks.await(profiles(app).document(cloaker).get())
        val mine = Tasks.await(rules(cloaker).get()).documents.filter { it.getString("app") == app }
        for (p in Tasks.await(profiles(app).get()).documents) if (p.id != cloaker) {
            val person = Person(p.id, p.getString("name") ?: "",
                Age.years((p.getLong("birthYear") ?: 0).toInt(), (p.getLong("birthMonth") ?: 0).toInt()),
                (p.getLong("latE2") ?: 0).toInt(), (p.getLong("lngE2") ?: 0).toInt())
            setMirror(p.id, cloaker, mine.any { covers(it, spot, person) })
        }
    }

    private fun covers(rule: DocumentSnapshot, cloakerSpot: DocumentSnapshot, p: Person): Boolean {
        if (rule.getString("code") != codeOf(p.name)) return false
        val ageMin = rule.getLong("ageMin"); val ageMax = rule.getLong("ageMax")
        if (ageMin != null && ageMax != null && p.age !in ageMin..ageMax) return false
        val miles = rule.getLong("miles")?.toInt() ?: return true
        if (!cloakerSpot.exists()) return false
        val km = CloakNames.km((cloakerSpot.getLong("latE2") ?: 0).toInt(), (cloakerSpot.getLong("lngE2") ?: 0).toInt(), p.latE2, p.lngE2)
        return km <= (CloakNames.MILES_KM[miles] ?: return false)
    }

    private fun setMirror(person: String, cloaker: String, on: Boolean) {
        val ref = mirror(person, cloaker)
        Tasks.await(if (on) ref.set(mapOf("createdAt" to FieldValue.serverTimestamp())) else ref.delete())
    }
}
