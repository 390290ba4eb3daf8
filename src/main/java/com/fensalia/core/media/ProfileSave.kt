package com.fensalia.core.media

import com.fensalia.core.util.BotNote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Order the app's own save rows in one fixed order. Each platform's Save supplies the
 * actual calls through [Steps].
 */
object ProfileSave {
    interface Steps {
        /** Take back the given keys. Runs ahead of the profile save. */
        suspend fun withdraw(keys: Collection<String>)
        /** Persist the profile rows, removing [removeFromProfile]. */
        suspend fun saveProfile(removeFromProfile: Collection<String>)
        /** The profile save was applied, so update local state before filing the bodies. */
        fun profileSaved() {}
        /** Finish a shown note filed for [key] under [itemId]. */
        suspend fun finishShown(key: String, itemId: String): Boolean = false
        /** File the main-photo body shadow note. */
        suspend fun fileMain(photo: String, replacing: Collection<String>, note: BotNote?): Filed
        /** The main-photo body shadow note was filed and got this item id. */
        fun mainFiled(itemId: String, photo: String, shown: Boolean) {}
        /** File the body shadow note for another photo. */
        suspend fun fileKey(key: String, note: BotNote?): Filed
        /** The other-photo body shadow note was filed and got this item id. */
        fun keyFiled(key: String, itemId: String, shown: Boolean) {}
        /** Start the on-device notice for an item whose note is not shown. */
        fun announce(itemId: String)
    }

    /** The nothing-to-save diff. */
    val NOTHING: MediaDiff.SavePlan = MediaDiff.SavePlan(emptySet(), emptySet(), emptySet())

    /**
     * Run one save's writes in order, reporting each to [steps]: withdrawals, the profile save,
     * then the main photo's note and the notes for every other filed key.
     */
    suspend fun run(plan: MediaDiff.SavePlan, photo: String?, photoNote: BotNote?,
                    replacing: Collection<String>, steps: Steps,
                    notes: Map<String, BotNote> = emptyMap()) {
        if (plan.withdraw.isNotEmpty()) steps.withdraw(plan.withdraw)
        steps.saveProfile(plan.removeFromProfile)
        steps.profileSaved()
        photo?.let { data ->
            val filed = steps.fileMain(data, replacing, photoNote)
            steps.mainFiled(filed.id, data, filed.shown)
            if (!filed.shown) steps.announce(filed.id)
        }
        plan.file.forEach { key ->
            val note = notes[key]
            val filed = steps.fileKey(key, note)
            steps.keyFiled(key, filed.id, filed.shown)
            // A shown note is handed on to be finished; any other is announced here.
            if (filed.shown) steps.finishShown(key, filed.id) else steps.announce(filed.id)
        }
    }

    /**
     * Run [block] in [scope] rather than the caller's own scope and wait for its result.
     */
    suspend fun <T> detached(scope: CoroutineScope, context: CoroutineContext = EmptyCoroutineContext,
                             block: suspend () -> T): T = scope.async(context) { block() }.await()

}
