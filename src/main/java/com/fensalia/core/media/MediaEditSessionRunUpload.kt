/*
 * Runs one upload's block against its MediaUpload and turns a failure into an error message on
 * that card instead of letting it escape.
 */
package com.fensalia.core.media

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class MediaEditSessionRunUpload(
    private val block: suspend (MediaUpload) -> Unit,
    private val task: MediaUpload,
    private val session: MediaEditSession,
    private val what: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
            try {
                block(task)
                // Only a block that finishes removes the card, so a failed upload stays in
                // session.uploads with its error.
                session.uploads.remove(task)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the coroutine stops the upload rather than showing
                // it as an error.
                throw e
            } catch (e: Exception) {
                task.error = "$what. ${MediaErrors.forException(e)}"
            } catch (e: OutOfMemoryError) {
                task.error = "$what. It's too big for this phone to handle."
            }
    }
}
