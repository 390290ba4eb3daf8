/*
 * Coroutine body for giving a VIP spot. It reads the target profile and lets Vip.grantProblem veto
 * the grant, then finds the active holder of the same gender and rank. The outcome depends on that
 * holder: a free spot, or one the target already holds, is granted at once, while a spot held by
 * someone else is stored as a pending grant for a later confirm.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.data.VipRepository
import com.fensalia.core.util.Vip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

/**
 * Gives a VIP spot, unless the profile can't have one. A spot held with hearts is never handed
 * over (the web admin page only), and a spot held by someone else waits as a pending grant.
 */
internal class AdminVipGive(
    private val firestore: FirebaseFirestore,
    private val targetUid: String,
    private val gender: String,
    private val onMessage: (String) -> Unit,
    private val repo: VipRepository,
    private val rank: Int,
    private val days: Int?,
    private val names: MutableState<Map<String, String>>,
    private val pending: MutableState<PendingGrant?>,
    private val reload: MutableIntState,
    private val working: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val snap = firestore.collection("d_profiles").document(targetUid).get().await()
            // targetGender is null when the profile is missing and empty when the profile has no
            // gender field, so grantProblem can tell the two apart; a missing profile also reads
            // hidden as false.
            val targetGender = if (snap.exists()) snap.getString("gender").orEmpty() else null
            val problem = Vip.grantProblem(gender, targetGender, snap.getBoolean("hidden") == true)
            if (problem != null) { onMessage(problem); return }
            val name = holderText(firestore, targetUid)
            // Activity is judged against the current clock, so an expired holding for this gender
            // and rank is ignored.
            val current = repo.all().firstOrNull {
                it.gender == gender && it.rank == rank && Vip.isActive(it, System.currentTimeMillis())
            }
            when {
                current != null && Vip.boughtWithHearts(current) -> onMessage(
                    "That spot was bought with hearts until ${Vip.dateText(current.untilMillis)}. " +
                    "It can only be ended on the web admin page, which can give the hearts back.",
                )
                current == null || current.uid == targetUid ->
                    grant(onMessage, repo, reload, gender, rank, targetUid, days!!, name)
                else -> {
                    // the known names are taken after the holder's name is looked up
                    val holderName = holderText(firestore, current.uid)
                    val known = names.value
                    // Adds the holder's name to the shared map under the holder's uid, leaving the
                    // other entries as they were.
                    names.value = known + (current.uid to holderName)
                    pending.value = PendingGrant(gender, rank, targetUid, days!!, name, current)
                }
            }
        } catch (e: Exception) {
            onMessage("Couldn't give the spot: ${e.message}")
        } finally {
            // The working flag is cleared on every path, including the early return and any
            // failure.
            working.value = false
        }
    }
}
