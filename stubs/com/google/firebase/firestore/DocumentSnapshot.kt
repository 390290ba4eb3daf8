// Stand-in for Firebase Firestore (not served here): an in-memory document store for this process.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

/** One document as it was when read; [exists] is false for a missing document. */
class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    internal val stored: Map<String, Any?>?,
) {
    /** How a pending server timestamp reads; here every write is committed, so all read the same. */
    enum class ServerTimestampBehavior { ESTIMATE }

    val id: String get() = reference.id

    fun exists(): Boolean = stored != null

    /** A fresh copy of the fields, or null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>?
        get() = stored?.let { Values.copy(it) as Map<String, Any> }

    /** The value at a field path ("a.b" reads a nested field); null when absent. */
    operator fun get(field: String): Any? = read(field)

    fun contains(field: String): Boolean =
        stored != null && Values.at(stored, FieldPath.fromDotted(field).segments) !== Values.Missing

    fun getString(field: String): String? = typed(field)
    fun getBoolean(field: String): Boolean? = typed(field)
    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()
    fun getTimestamp(field: String): Timestamp? = typed(field)

    fun getTimestamp(field: String, serverTimestampBehavior: ServerTimestampBehavior): Timestamp? = typed(field)

    /** The document as a [valueType] object, or null when it does not exist. */
    fun <T> toObject(valueType: Class<T>): T? = stored?.let { Values.toObject(it, valueType, reference) }

    private fun read(field: String): Any? {
        val v = stored?.let { Values.at(it, FieldPath.fromDotted(field).segments) }
        return if (v === Values.Missing) null else Values.copy(v)
    }

    private inline fun <reified T> typed(field: String): T? {
        val v = read(field) ?: return null
        return v as? T ?: throw RuntimeException("Field '$field' is not a ${T::class.java.name}")
    }

    override fun equals(other: Any?) =
        other is DocumentSnapshot && other.reference == reference && other.stored == stored
    override fun hashCode() = reference.hashCode() * 31 + (stored?.hashCode() ?: 0)
    override fun toString() = "DocumentSnapshot{key=${reference.path}, data=$stored}"
}
