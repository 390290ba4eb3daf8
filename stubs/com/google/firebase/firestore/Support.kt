// Stand-in for Firebase Firestore (not served here): an in-memory document store for this process.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

/** Where a get() reads from; the in-memory store answers all three alike. */
enum class Source { DEFAULT, SERVER, CACHE }

/** Marks the property that [DocumentSnapshot.toObject] fills with the document's id. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class DocumentId

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    /** Stops the listener; it is not called again. */
    fun remove()
}

class FirebaseFirestoreException(detailMessage: String, val code: Code) : FirebaseException(detailMessage) {
    /** The codes this store raises or the app's callers name. */
    enum class Code { INVALID_ARGUMENT, NOT_FOUND, PERMISSION_DENIED, FAILED_PRECONDITION }
}
