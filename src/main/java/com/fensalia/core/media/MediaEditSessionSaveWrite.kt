/*
 * Runs the write for a save plan and reports the outcome to the session, calling saveFailed before
 * the error is rethrown, or saved(keep) on success.
 */
package com.fensalia.core.media

internal class MediaEditSessionSaveWrite(
    private val write: suspend (MediaDiff.SavePlan) -> Unit,
    private val plan: MediaDiff.SavePlan,
    private val session: MediaEditSession,
    private val keep: Set<String>
) : suspend () -> Unit {
    override suspend fun invoke() {
            try {
                try {
                    write(plan)
                } catch (e: Throwable) {
                    session.saveFailed()
                    // Rethrown so the caller still sees the failure after the session has been
                    // told.
                    throw e
                }
                session.saved(keep)
            } finally {
                // Every exit releases this save's place in the running count.
                MediaEditSession.savesRunning.decrementAndGet()
            }
    }
}
