// Stand-in for Firebase Firestore (not served here): an in-memory document store for this process.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * A query over one collection's documents: filters, order, a start-after cursor and a limit,
 * evaluated against the store as Firestore does (documents lacking a filtered or ordered field
 * are left out; ties are broken by document id).
 */
open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    private val parentPath: String,
    private val filters: List<Filter> = emptyList(),
    private val orders: List<Order> = emptyList(),
    private val limitCount: Long? = null,
    private val after: Any? = null, // a DocumentSnapshot or a List of values
) {
    enum class Direction { ASCENDING, DESCENDING }

    internal class Filter(val field: FieldPath, val op: Op, val value: Any?)
    internal enum class Op { EQ, LT, LTE, GT, GTE, IN, ARRAY_CONTAINS }
    internal class Order(val field: FieldPath, val descending: Boolean)

    fun whereEqualTo(field: String, value: Any?): Query = where(FieldPath.fromDotted(field), Op.EQ, value)
    /**
     * The SDK's Query also has whereLessThanOrEqualTo, whereNotEqualTo, whereArrayContainsAny and
     * whereNotIn; this stub offers none of them, so Op.LTE is never built by any public method
     * here.
     */
    fun whereLessThan(field: String, value: Any): Query = where(FieldPath.fromDotted(field), Op.LT, value)
    fun whereGreaterThan(field: String, value: Any): Query = where(FieldPath.fromDotted(field), Op.GT, value)
    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query = where(FieldPath.fromDotted(field), Op.GTE, value)
    fun whereArrayContains(field: String, value: Any): Query = where(FieldPath.fromDotted(field), Op.ARRAY_CONTAINS, value)
    fun whereIn(field: String, values: List<Any?>): Query = where(FieldPath.fromDotted(field), Op.IN, values)

    fun orderBy(field: String): Query = orderBy(FieldPath.fromDotted(field), Direction.ASCENDING)
    fun orderBy(field: String, direction: Direction): Query = orderBy(FieldPath.fromDotted(field), direction)
    fun orderBy(fieldPath: FieldPath): Query = orderBy(fieldPath, Direction.ASCENDING)

    private fun orderBy(fieldPath: FieldPath, direction: Direction): Query {
        require(after == null) { "Invalid query. You must not call startAfter() before calling orderBy()." }
        return copy(orders = orders + Order(fieldPath, direction == Direction.DESCENDING))
    }

    fun limit(limit: Long): Query {
        require(limit > 0) { "Invalid Query. Query limit ($limit) is invalid. Limit must be positive." }
        return copy(limitCount = limit)
    }

    /** Starts after [snapshot]'s place in this query's order. */
    fun startAfter(snapshot: DocumentSnapshot): Query {
        require(snapshot.exists()) { "Can't use a DocumentSnapshot that doesn't exist for startAfter()." }
        return copy(after = snapshot)
    }

    /** Starts after the given values of the orderBy fields, in order. */
    fun startAfter(vararg fieldValues: Any): Query {
        require(fieldValues.size <= orders.size) {
            "Too many arguments provided to startAfter(). The number of arguments must be less than or equal to the number of orderBy() clauses."
        }
        return copy(after = fieldValues.map { Values.normalize(it) })
    }

    fun get(): Task<QuerySnapshot> = get(Source.DEFAULT)

    /** Every [Source] reads the same store. */
    fun get(source: Source): Task<QuerySnapshot> = try {
        // The returned task has already completed, unlike the SDK's get(), which finishes later
        // once the cache or server has answered.
        Tasks.forResult(QuerySnapshot(run()))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /** Fires with the current result, then after each committed write that changes it. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.watch(object : Watch<QuerySnapshot>(firestore, listener) {
            override fun take(): Pair<Any?, QuerySnapshot> = run().let { docs ->
                docs.map { it.reference.path to it.stored } to QuerySnapshot(docs)
            }
        })

    // ── Evaluation ──────────────────────────────────────────────────────────

    private fun where(field: FieldPath, op: Op, value: Any?): Query {
        val v = when {
            op == Op.IN -> {
                val list = value as List<*>
                require(list.isNotEmpty()) { "Invalid Query. A non-empty array is required for 'in' filters." }
                require(list.size <= 30) { "Invalid Query. 'in' filters support a maximum of 30 elements in the value array." }
                list.map { keyValue(field, Values.normalize(it)) }
            }
            else -> keyValue(field, Values.normalize(value))
        }
        require(v !is FieldValue) { "Invalid query. FieldValue sentinels can't be used in queries." }
        return copy(filters = filters + Filter(field, op, v))
    }

    /** Document-id filters and cursors compare ids; a reference stands for its id. */
    private fun keyValue(field: FieldPath, v: Any?): Any? =
        if (field.isDocumentId && v is DocumentReference) v.id else v

    private fun copy(
        filters: List<Filter> = this.filters, orders: List<Order> = this.orders,
        limitCount: Long? = this.limitCount, after: Any? = this.after,
    ) = Query(firestore, parentPath, filters, orders, limitCount, after)

    /** Explicit orders, then inequality fields not ordered yet, then the document id. */
    private fun fullOrder(): List<Order> {
        val out = orders.toMutableList()
        val desc = orders.lastOrNull()?.descending ?: false
        filters.filter { it.op in setOf(Op.LT, Op.LTE, Op.GT, Op.GTE) }.map { it.field }.distinct()
            .filter { f -> out.none { it.field == f } }.sortedBy { it.toString() }
            .forEach { out += Order(it, desc) }
        if (out.none { it.field.isDocumentId }) out += Order(FieldPath.documentId(), desc)
        return out
    }

    private fun valueOf(id: String, data: Map<String, Any?>, field: FieldPath): Any? =
        if (field.isDocumentId) id else Values.at(data, field.segments)

    private fun matches(id: String, data: Map<String, Any?>, f: Filter): Boolean {
        val v = valueOf(id, data, f.field)
        if (v === Values.Missing) return false
        return when (f.op) {
            Op.EQ -> Values.same(v, f.value)
            Op.IN -> (f.value as List<*>).any { Values.same(v, it) }
            Op.ARRAY_CONTAINS -> v is List<*> && v.any { Values.same(it, f.value) }
            else -> Values.rank(v) == Values.rank(f.value) && Values.compare(v, f.value).let { c ->
                when (f.op) {
                    Op.LT -> c < 0
                    Op.LTE -> c <= 0
                    Op.GT -> c > 0
                    else -> c >= 0
                }
            }
        }
    }

    /**
     * Any mix of filters and orders is evaluated here without an index, whereas the Firestore
     * backend rejects some such queries with FAILED_PRECONDITION until a matching composite index
     * exists.
     */
    internal fun run(): List<DocumentSnapshot> = synchronized(firestore.lock) {
        val order = fullOrder()
        fun key(id: String, data: Map<String, Any?>) = order.map { valueOf(id, data, it.field) }
        fun cmp(a: List<Any?>, b: List<Any?>): Int {
            for (i in 0 until minOf(a.size, b.size)) {
                val c = Values.compare(a[i], b[i])
                if (c != 0) return if (order[i].descending) -c else c
            }
            return 0
        }
        val cursor: List<Any?>? = when (after) {
            is DocumentSnapshot -> key(after.id, after.stored ?: emptyMap()).also { k ->
                val missing = k.indexOfFirst { it === Values.Missing }
                require(missing < 0) {
                    "Invalid query. You are trying to start or end a query using a document for which the field '${order[missing].field}' (used as the orderBy) does not exist."
                }
            }
            is List<*> -> after.mapIndexed { i, v -> keyValue(order[i].field, v) }
            else -> null
        }
        var rows = firestore.children(parentPath)
            .map { (path, data) -> Triple(path, data, key(path.substringAfterLast('/'), data)) }
            .filter { (path, data, k) ->
                k.none { it === Values.Missing } &&
                    filters.all { matches(path.substringAfterLast('/'), data, it) }
            }
            .sortedWith { a, b -> cmp(a.third, b.third) }
        if (cursor != null) rows = rows.filter { cmp(it.third, cursor) > 0 }
        if (limitCount != null) rows = rows.take(minOf(limitCount, Int.MAX_VALUE.toLong()).toInt())
        rows.map { (path, data) -> DocumentSnapshot(DocumentReference(firestore, path), data) }
    }
}

/** The documents a query returned, in its order. */
class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { it.toObject(clazz)!! }
}
