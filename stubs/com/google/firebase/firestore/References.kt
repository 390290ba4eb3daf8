// Stand-in for Firebase Firestore (not served here): an in-memory document store for this process.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** A collection: a query over its documents, and the factory of their references. */
class CollectionReference internal constructor(firestore: FirebaseFirestore, internal val collectionPath: String) :
    Query(firestore, collectionPath) {

    val id: String get() = collectionPath.substringAfterLast('/')
    val path: String get() = collectionPath

    /** A new document with a generated 20-character id. */
    fun document(): DocumentReference = DocumentReference(firestore, "$collectionPath/${Paths.autoId()}")

    fun document(documentPath: String): DocumentReference {
        require(documentPath.isNotEmpty()) { "Provided document path must not be empty." }
        return DocumentReference(firestore, Paths.document("$collectionPath/$documentPath"))
    }

    /** Writes [data] to a new document with a generated id. */
    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        val write = Write.set(ref.path, data, merge = false)
        return try {
            firestore.commit(listOf(write))
            Tasks.forResult(ref)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }
}

/** One document's place in the store. */
class DocumentReference internal constructor(internal val firestore: FirebaseFirestore, internal val path: String) {
    val id: String get() = path.substringAfterLast('/')
    val parent: CollectionReference get() = CollectionReference(firestore, path.substringBeforeLast('/'))

    fun collection(collectionPath: String): CollectionReference {
        require(collectionPath.isNotEmpty()) { "Provided collection path must not be empty." }
        return CollectionReference(firestore, Paths.collection("$path/$collectionPath"))
    }

    fun get(): Task<DocumentSnapshot> = get(Source.DEFAULT)

    /** Every [Source] reads the same store. */
    fun get(source: Source): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    fun set(data: Any): Task<Void> = commit(Write.set(path, data, merge = false))

    fun set(data: Any, options: SetOptions): Task<Void> = commit(Write.set(path, data, options.merge))

    /** Dotted keys name nested fields; a missing document fails with NOT_FOUND. */
    fun update(data: Map<String, Any?>): Task<Void> = commit(Write.update(path, data))

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        commit(Write.update(path, Write.pairs(field, value, moreFieldsAndValues)))

    fun delete(): Task<Void> = commit(Write.Delete(path))

    /** Fires with the current state, then after each committed change of this document. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.watch(object : Watch<DocumentSnapshot>(firestore, listener) {
            override fun take(): Pair<Any?, DocumentSnapshot> = snapshot().let { (it.stored ?: Missing) to it }
        })

    internal fun snapshot() = DocumentSnapshot(this, firestore.read(path))

    private fun commit(write: Write): Task<Void> = voidTask { firestore.commit(listOf(write)) }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path && other.firestore === firestore
    override fun hashCode() = path.hashCode()
    override fun toString() = "DocumentReference($path)"

    private object Missing
}
