// Stand-in for Firebase Firestore (not served here): an in-memory document store for this process.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp

/** Writes that commit together or not at all. */
class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = ArrayList<Write>()
    private var committed = false

    fun set(documentRef: DocumentReference, data: Any): WriteBatch = add(Write.set(documentRef.path, data, false))

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): WriteBatch =
        add(Write.set(documentRef.path, data, options.merge))

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        add(Write.update(documentRef.path, data))

    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): WriteBatch =
        add(Write.update(documentRef.path, Write.pairs(field, value, moreFieldsAndValues)))

    fun delete(documentRef: DocumentReference): WriteBatch = add(Write.Delete(documentRef.path))

    fun commit(): Task<Void> {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        committed = true
        return voidTask { firestore.commit(writes) }
    }

    private fun add(w: Write): WriteBatch {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        writes += w
        return this
    }
}

/** Reads first, then writes; [FirebaseFirestore.runTransaction] commits the writes when the function returns. */
class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    internal val writes = ArrayList<Write>()

    fun interface Function<TResult> {
        @Throws(FirebaseFirestoreException::class)
        fun apply(transaction: Transaction): TResult?
    }

    @Throws(FirebaseFirestoreException::class)
    fun get(documentRef: DocumentReference): DocumentSnapshot {
        if (writes.isNotEmpty()) throw FirebaseFirestoreException(
            "Firestore transactions require all reads to be executed before all writes.",
            FirebaseFirestoreException.Code.INVALID_ARGUMENT,
        )
        return documentRef.snapshot()
    }

    fun set(documentRef: DocumentReference, data: Any): Transaction = add(Write.set(documentRef.path, data, false))

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): Transaction =
        add(Write.set(documentRef.path, data, options.merge))

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction =
        add(Write.update(documentRef.path, data))

    /**
     * This Transaction has no delete() and no update(field, value, …) overloads, while the SDK's
     * Transaction offers both, as this stub's WriteBatch does.
     */
    private fun add(w: Write): Transaction {
        writes += w
        return this
    }
}

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        /** Only the given fields change; nested maps merge field by field. */
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}

/** A field's path; [documentId] stands for the document's id in queries. */
class FieldPath private constructor(internal val segments: List<String>) {
    internal val isDocumentId get() = segments == ID

    override fun equals(other: Any?) = other is FieldPath && other.segments == segments
    override fun hashCode() = segments.hashCode()
    override fun toString() = segments.joinToString(".")

    companion object {
        private val ID = listOf("__name__")

        @JvmStatic
        fun documentId(): FieldPath = FieldPath(ID)

        internal fun fromDotted(path: String): FieldPath {
            val s = path.split('.')
            // A dotted name that holds any of ~ * / [ ] passes this check, while the Android SDK
            // rejects such names and asks for FieldPath.of(), which this stub does not offer.
            require(path.isNotEmpty() && s.none { it.isEmpty() }) {
                "Invalid field path ($path). Paths must not be empty, begin with '.', end with '.', or contain '..'"
            }
            return FieldPath(s)
        }
    }
}

/** Sentinels resolved when the write commits. */
abstract class FieldValue internal constructor(internal val name: String) {
    /** The field's new value, given its current one (Values.Missing when absent). */
    internal abstract fun resolve(old: Any?, now: Timestamp): Any?

    private object Delete : FieldValue("delete") {
        override fun resolve(old: Any?, now: Timestamp) = Values.Missing
    }

    private object ServerTimestamp : FieldValue("serverTimestamp") {
        override fun resolve(old: Any?, now: Timestamp) = now
    }

    private class Increment(val by: Number) : FieldValue("increment") {
        override fun resolve(old: Any?, now: Timestamp): Any = when {
            old is Long && by is Long -> try {
                Math.addExact(old, by)
            } catch (e: ArithmeticException) {
                if (by > 0) Long.MAX_VALUE else Long.MIN_VALUE
            }
            old is Number -> old.toDouble() + by.toDouble()
            else -> by
        }
    }

    private class ArrayUnion(val elements: List<Any?>) : FieldValue("arrayUnion") {
        override fun resolve(old: Any?, now: Timestamp): Any {
            val out = ((old as? List<*>) ?: emptyList<Any?>()).toMutableList()
            elements.forEach { e -> if (out.none { Values.same(it, e) }) out += e }
            return out
        }
    }

    private class ArrayRemove(val elements: List<Any?>) : FieldValue("arrayRemove") {
        override fun resolve(old: Any?, now: Timestamp): Any =
            ((old as? List<*>) ?: emptyList<Any?>()).filter { v -> elements.none { Values.same(it, v) } }
    }

    internal val isDelete get() = this === Delete

    companion object {
        @JvmStatic
        fun delete(): FieldValue = Delete

        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp

        /**
         * Only a Long amount can be given in this stub, while the SDK's FieldValue also has
         * increment(double), which gives a floating-point result.
         */
        @JvmStatic
        fun increment(l: Long): FieldValue = Increment(l)

        @JvmStatic
        fun arrayUnion(vararg elements: Any): FieldValue = ArrayUnion(elements.map { Values.normalize(it, inArray = true) })

        @JvmStatic
        fun arrayRemove(vararg elements: Any): FieldValue = ArrayRemove(elements.map { Values.normalize(it, inArray = true) })
    }
}

/** One document write, checked when made and applied at commit. */
internal sealed class Write(val path: String) {
    /** The document after this write; null when it is deleted. */
    abstract fun applyTo(current: Map<String, Any?>?, now: Timestamp): Map<String, Any?>?

    class Set(path: String, private val data: Map<String, Any?>, private val merge: Boolean) : Write(path) {
        override fun applyTo(current: Map<String, Any?>?, now: Timestamp): Map<String, Any?> =
            if (merge) mergeInto(Values.copy(current ?: emptyMap<String, Any?>()) as MutableMap<String, Any?>, data, now)
            else resolveAll(data, Values.Missing, now) as Map<String, Any?>

        @Suppress("UNCHECKED_CAST")
        private fun mergeInto(target: MutableMap<String, Any?>, data: Map<String, Any?>, now: Timestamp): MutableMap<String, Any?> {
            for ((k, v) in data) {
                val old = if (target.containsKey(k)) target[k] else Values.Missing
                when {
                    v is FieldValue && v.isDelete -> target.remove(k)
                    v is Map<*, *> && v.isNotEmpty() ->
                        target[k] = mergeInto((old as? MutableMap<String, Any?>) ?: LinkedHashMap(), v as Map<String, Any?>, now)
                    else -> target[k] = resolveAll(v, old, now)
                }
            }
            return target
        }
    }

    class Update(path: String, private val fields: List<Pair<FieldPath, Any?>>) : Write(path) {
        override fun applyTo(current: Map<String, Any?>?, now: Timestamp): Map<String, Any?> {
            if (current == null) throw FirebaseFirestoreException(
                "No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND,
            )
            @Suppress("UNCHECKED_CAST")
            val out = Values.copy(current) as MutableMap<String, Any?>
            for ((field, v) in fields) {
                if (v is FieldValue && v.isDelete) Values.removeAt(out, field.segments)
                else Values.putAt(out, field.segments, resolveAll(v, Values.at(current, field.segments), now))
            }
            return out
        }
    }

    class Delete(path: String) : Write(path) {
        override fun applyTo(current: Map<String, Any?>?, now: Timestamp): Map<String, Any?>? = null
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun set(path: String, data: Any, merge: Boolean): Write {
            val m = Values.normalize(data) as? Map<String, Any?>
                ?: throw IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object")
            if (!merge) require(!hasDelete(m)) {
                "Invalid data. FieldValue.delete() can only be used with update() and set() with SetOptions.merge()"
            }
            return Set(path, m, merge)
        }

        fun update(path: String, data: Map<String, Any?>): Write =
            update(path, data.map { (k, v) -> FieldPath.fromDotted(k) to v })

        fun update(path: String, pairs: List<Pair<FieldPath, Any?>>): Write = Update(path, pairs.map { (f, v) ->
            val n = Values.normalize(v)
            require(n !is Map<*, *> || !hasDelete(n)) {
                "Invalid data. FieldValue.delete() can only appear at the top level of your update data"
            }
            f to n
        })

        fun pairs(field: String, value: Any?, more: Array<out Any?>): List<Pair<FieldPath, Any?>> {
            require(more.size % 2 == 0) { "Invalid arguments. The number of field/value pairs must be even." }
            return listOf(FieldPath.fromDotted(field) to value) + more.toList().chunked(2).map { (k, v) ->
                when (k) {
                    is String -> FieldPath.fromDotted(k)
                    is FieldPath -> k
                    else -> throw IllegalArgumentException("Excepted field name at argument position, but got $k")
                } to v
            }
        }

        private fun hasDelete(v: Any?): Boolean = when (v) {
            is FieldValue -> v.isDelete
            is Map<*, *> -> v.values.any { hasDelete(it) }
            else -> false
        }

        /** Resolves the sentinels in [v] against the field's current value [old]. */
        fun resolveAll(v: Any?, old: Any?, now: Timestamp): Any? = when (v) {
            is FieldValue -> v.resolve(old.takeUnless { it === Values.Missing }, now)
            is Map<*, *> -> LinkedHashMap<String, Any?>().also { out ->
                v.forEach { (k, x) -> out[k as String] = resolveAll(x, (old as? Map<*, *>)?.let { if (it.containsKey(k)) it[k] else Values.Missing } ?: Values.Missing, now) }
            }
            else -> v
        }
    }
}
