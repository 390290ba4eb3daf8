package com.fensalia.core.media

import java.util.concurrent.CancellationException

// Finishes one stored "shown" report: nudges the item on the server, then adds the key.
// Failures that may pass are retried later; failures that will not change are dropped.
object ShownFinish {

    /** What to do with one stored report after an attempt. */
    enum class Result {
        /** Reached the server. Drop it and count it as added. */
        ADDED,
        /** Failed in a way that may pass. Keep it and retry later. */
        LATER,
        /** Reached a decision that will not change. Drop it, count nothing. */
        DROP
    }

    /** Failure codes that will not change on retry. */
    val NEVER = setOf("gone", "not_pending", "not_a_picture", "bad_request")

    /** The two calls finishing needs. */
    interface Calls {
        suspend fun nudge(itemId: String): Boolean
        suspend fun add(key: String): Boolean
    }

    suspend fun finish(key: String, itemId: String, calls: Calls): Result {
        val recorded = try {
            calls.nudge(itemId)
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: MediaClient.HttpFailure) {
            return if (e.code in NEVER) Result.DROP else Result.LATER
        } catch (e: Exception) {
            // Any other failure is worth another attempt.
            return Result.LATER
        }
        if (!recorded) return Result.DROP
        return try {
            if (calls.add(key)) Result.ADDED else Result.DROP
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            Result.LATER
        }
    }
}
