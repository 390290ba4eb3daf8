package com.fensalia.core.data

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

/**
 * Reads the person's first-name hides under `name_cloaks/{uid}/list`, and the switch
 * that turns the feature on.
 */
class CloakNameRepository {
    private val db = FirebaseFirestore.getInstance()

    /** The signed-in person's name hides, newest first. */
    suspend fun rules(): List<CloakNames.Rule> {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return emptyList()
        // A refused read counts as having no rules.
        return try {
            db.collection("name_cloaks").document(uid).collection("list").get().await()
                .documents
                .filter { CloakNames.isRule(it.id) }                     // skip anything that is not a rule
                .map { d ->
                    CloakNames.Rule(
                        id = d.id,
                        name = null,                                     // stored as a digest; the name stays on the phone
                        app = HideList.appOrNull(d.getString("app")),
                        miles = d.getLong("miles")?.toInt(),
                        ageMin = d.getLong("ageMin")?.toInt(),
                        ageMax = d.getLong("ageMax")?.toInt(),
                        at = d.getTimestamp("createdAt", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate()
                    )
                }.sortedByDescending { it.at?.time ?: Long.MAX_VALUE }
        } catch (e: FirebaseFirestoreException) {
            if (e.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) emptyList() else throw e
        }
    }

    /**
     * The person's name hides with their names filled in on this phone. Any failure but
     * cancellation gives an empty list.
     */
    suspend fun rulesForMyLists(context: Context): List<CloakNames.Rule> =
        runCatching { CloakNameCalls.of(context).withNames(rules()) }
            .onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
            .filter { it.name != null }       // a stored digest is not something to show a person

    /** Whether `app_config/privacy` has the name cloak switched on. */
    suspend fun switchOn(): Boolean =
        db.collection("app_config").document("privacy").get().await()
            .getBoolean("nameCloakOn") == true
}
