package com.fensalia.core.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.util.Vip
import kotlinx.coroutines.tasks.await

/**
 * Firestore reads and writes for `vip_slots`, the thin glue around `Vip.Slot` logic.
 */
class VipRepository {
    private val slots = FirebaseFirestore.getInstance().collection("vip_slots")

    /** Every defined slot. Rows that don't parse are skipped, so one bad row never
     *  breaks the whole board. */
    suspend fun all(): List<Vip.Slot> = slots.get().await().documents.mapNotNull { d ->
        runCatching {
            Vip.slotOf(
                id = d.id,
                gender = d.getString("gender"),
                rank = d.getLong("rank"),
                uid = d.getString("uid"),
                sinceMillis = d.getTimestamp("since")?.toDate()?.time,
                untilMillis = d.getTimestamp("until")?.toDate()?.time,
                source = d.getString("source"),
            )
        }.getOrNull()
    }

    /**
     * Crown [uid] the `[gender]` #[rank] VIP for [days] from [nowMillis] (overwriting whoever held
     * the seat). [Vip.Slot.source] records it as a manual grant. Returns the slot written.
     */
    suspend fun grant(gender: String, rank: Int, uid: String, days: Int, nowMillis: Long = System.currentTimeMillis()): Vip.Slot {
        val slot = Vip.Slot(gender, rank, uid, nowMillis, Vip.grantUntil(nowMillis, days), "admin")
        slots.document(slot.id).set(
            mapOf(
                "gender" to slot.gender,
                "rank" to slot.rank,
                "uid" to slot.uid,
                "since" to Timestamp(java.util.Date(slot.sinceMillis)),
                "until" to Timestamp(java.util.Date(slot.untilMillis)),
                "source" to slot.source,
            ),
        ).await()
        return slot
    }

    /** Free the `[gender]` #[rank] seat by deleting its row. */
    suspend fun end(gender: String, rank: Int) {
        slots.document(Vip.slotId(gender, rank)).delete().await()
    }
}
