/*
 * Passes each stored url straight on to session.stored.
 */
package com.fensalia.core.media

internal class MediaEditSessionMainStored(
    private val session: MediaEditSession
) : (String) -> Unit {
    override fun invoke(url: String) {
        session.stored(url)
    }
}
