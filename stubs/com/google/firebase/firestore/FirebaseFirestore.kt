// Stand-in for Firebase Firestore (not served here): an in-memory document store for this process.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.security.SecureRandom
import java.util.TreeMap

/**
 * The database: documents kept as maps under their full path ("a/x/b/y"), one lock for every
 * read and write, and the snapshot listeners that each committed write refreshes.
 */
class FirebaseFirestore private constructor() {
    internal val lock = Any()
    private val docs = TreeMap<String, Map<String, Any?>>()
    private val watches = ArrayList<Watch<*>>()

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, Paths.collection(collectionPath))

    fun document(documentPath: String): DocumentReference =
        DocumentReference(this, Paths.document(documentPath))

    fun batch(): WriteBatch = WriteBatch(this)

    /** Runs [updateFunction] under the store's lock: its reads see one state, its writes commit together. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> =
        synchronized(lock) {
            try {
                val tx = Transaction(this)
                val result = updateFunction.apply(tx)
                commit(tx.writes)
                @Suppress("UNCHECKED_CAST")
                Tasks.forResult(result) as Task<TResult>
            } catch (e: Exception) {
                Tasks.forException(e)
            }
        }

    /** Empties the whole store and drops every listener (the real SDK needs a terminated instance for this). */
    fun clearPersistence(): Task<Void> = synchronized(lock) {
        docs.clear()
        watches.forEach { it.active = false }
        watches.clear()
        voidTask { }
    }

    // ── The store ───────────────────────────────────────────────────────────

    internal fun read(path: String): Map<String, Any?>? = synchronized(lock) { docs[path] }

    /** The documents directly inside [collectionPath], in path order. */
    internal fun children(collectionPath: String): List<Pair<String, Map<String, Any?>>> = synchronized(lock) {
        val prefix = "$collectionPath/"
        docs.subMap(prefix, true, "${collectionPath}0", false).entries
            .filter { it.key.indexOf('/', prefix.length) < 0 }
            .map { it.key to it.value }
    }

    /** Applies [writes] all or none, then refreshes the listeners. */
    internal fun commit(writes: List<Write>) = synchronized(lock) {
        if (writes.isEmpty()) return@synchronized
        val now = Timestamp.now()
        val staged = LinkedHashMap<String, Map<String, Any?>?>()
        for (w in writes) {
            val current = if (staged.containsKey(w.path)) staged[w.path] else docs[w.path]
            staged[w.path] = w.applyTo(current, now)
        }
        for ((path, data) in staged) if (data == null) docs.remove(path) else docs[path] = data
        watches.toList().forEach { it.refresh() }
    }

    internal fun <T> watch(w: Watch<T>): ListenerRegistration = synchronized(lock) {
        watches += w
        w.refresh()
        w
    }

    internal fun unwatch(w: Watch<*>) = synchronized(lock) { watches.remove(w) }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}

/** A snapshot listener: after each change of its result it posts the new snapshot to the main thread. */
internal abstract class Watch<T>(
    private val firestore: FirebaseFirestore,
    private val listener: EventListener<T>,
) : ListenerRegistration {
    @Volatile
    var active = true
    private var last: Any? = Unset

    /** The current result: a value to compare with the last one delivered, and the snapshot. */
    abstract fun take(): Pair<Any?, T>

    fun refresh() {
        if (!active) return
        val (key, snapshot) = take()
        if (key == last) return
        last = key
        Handler(Looper.getMainLooper()).post { if (active) listener.onEvent(snapshot, null) }
    }

    override fun remove() {
        active = false
        firestore.unwatch(this)
    }

    private object Unset
}

/** Path checks, as the SDK makes them when a reference is built. */
internal object Paths {
    private val random = SecureRandom()
    private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    fun segments(path: String): List<String> {
        require(!path.contains("//")) { "Invalid path ($path). Paths must not contain // in them." }
        return path.split('/').filter { it.isNotEmpty() }
    }

    fun collection(path: String): String {
        require(path.isNotEmpty()) { "Provided collection path must not be empty." }
        val s = segments(path)
        require(s.size % 2 == 1) {
            "Invalid collection reference. Collection references must have an odd number of segments, but $path has ${s.size}"
        }
        return s.joinToString("/")
    }

    fun document(path: String): String {
        require(path.isNotEmpty()) { "Provided document path must not be empty." }
        val s = segments(path)
        require(s.isNotEmpty() && s.size % 2 == 0) {
            "Invalid document reference. Document references must have an even number of segments, but $path has ${s.size}"
        }
        return s.joinToString("/")
    }

    fun autoId(): String = String(CharArray(20) { ID_CHARS[random.nextInt(ID_CHARS.length)] })
}

internal fun voidTask(block: () -> Unit): Task<Void> = try {
    block()
    @Suppress("UNCHECKED_CAST")
    Tasks.forResult(null) as Task<Void>
} catch (e: Exception) {
    Tasks.forException(e)
}
