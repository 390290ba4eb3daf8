package com.fensalia.core.media

/** nudge goes to the media client, add records the shown key through the repository. */
class ReviewFinishCalls internal constructor(
    private val client: MediaClient,
    private val repository: ReviewRepository,
) : ShownFinish.Calls {
    override suspend fun nudge(itemId: String): Boolean = client.nudge(itemId)
    override suspend fun add(key: String): Boolean = repository.addShownKey(key)
}
