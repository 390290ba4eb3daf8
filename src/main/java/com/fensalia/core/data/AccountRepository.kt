/*
 * Keeps one Firestore document per user in "accounts", keyed by uid. create writes the starting
 * fields, acceptConsent later changes the consent fields built by AppTerms, and get maps the
 * stored document back to Account.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.fensalia.core.util.AppTerms
import kotlinx.coroutines.tasks.await

class AccountRepository {
    private val db = FirebaseFirestore.getInstance()

    private fun ref(uid: String) = db.collection("accounts").document(uid)

    /**
     * toObject gives null when no document exists for this uid.
     */
    suspend fun get(uid: String): Account? =
        ref(uid).get().await().toObject(Account::class.java)

    /** Ersteinrichtung: Geburtsdatum + Startzustand (Einwilligungen 0). */
    suspend fun create(uid: String, birthYear: Int, birthMonth: Int) {
        val init = mapOf(
            "uid" to uid, "birthYear" to birthYear, "birthMonth" to birthMonth,
            "datingConsent" to 0, "mingleConsent" to 0,
            "reqCount" to 0, "reqWindowStart" to null, "lastReqId" to null
        )
        try {
            // Without merge options, set replaces any existing document for this uid instead of
            // merging into it.
            ref(uid).set(init + ("since" to FieldValue.serverTimestamp())).await()
        } catch (e: FirebaseFirestoreException) {
            // Bei verweigertem Zugriff erneut ohne "since" schreiben.
            if (e.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) ref(uid).set(init).await()
            else throw e
        }
    }

    /**
     * Firestore's update fails when the document does not exist, so create must have run for this
     * uid first.
     */
    suspend fun acceptConsent(uid: String, field: String, version: Int) {
        // Einwilligungsfelder samt Server-Zeitstempel setzen.
        ref(uid).update(AppTerms.consentFields(field, version, FieldValue.serverTimestamp())).await()
    }
}
