package com.fensalia.core.media

import java.util.concurrent.CancellationException

/**
 * Files a submitted photo on the server, keeping the user's daily count honest.
 */
class ReviewFiler(
  private val store: ReviewStore,
  private val now: () -> Long = { System.currentTimeMillis() },
) {
  /**
   * Commits [id] against the account's daily count. Ids in [replacing] other
   * than [id] are carried along with the commit. [atOnce], when supplied, is
   * tried first with its own data and show.
   */
  suspend fun file(
    id: String,
    data: Map<String, Any?>,
    replacing: Collection<String>,
    atOnce: AtOnce? = null,
  ): Filed {
    val account = store.account()
    if (account.pauseUntilMs > now()) {
      throw MediaException("New pictures are paused on your account for now.")
    }

    val next =
      ReviewCounter.next(
        account.count,
        account.windowStartMs,
        now(),
      ) ?: throw MediaException("You've sent as many new pictures as you can today. Try again tomorrow.")

    val others = replacing.filter { it != id }.distinct()
    // The next slot first, then the alternative the counter offers.
    val nexts = listOfNotNull(next, ReviewCounter.other(account.count, next))
    // With an immediate answer, only the slots up to a count of 10 are tried.
    atOnce?.let { immediate ->
      for (step in nexts.filter { it.count <= 10 }) {
        val committed =
          try {
            store.commit(id, immediate.data, others, step, immediate.show)
          } catch (error: CancellationException) {
            // Task cancellation is not a commit that failed.
            throw error
          } catch (error: Exception) {
            // The commit may have applied even though the call failed, so read
            // back what the draft ended as; if that read fails too, report the
            // original failure.
            val state =
              try {
                store.stateOf(id)
              } catch (read: CancellationException) {
                throw read
              } catch (read: Exception) {
                throw error
              }
            // Already settled: report it.
            if (state != null) return Filed(id, state == "shown")
            // Not settled: try the next slot.
            continue
          }
        if (committed) return Filed(id, true)
      }
      // Drop replaced ids that no longer exist and retry if any were gone.
      if (others.isNotEmpty()) {
        val stillHeld = others.filter { store.exists(it) }
        if (stillHeld.size < others.size) return file(id, data, stillHeld, atOnce)
      }
    }

    for (step in nexts) {
      if (store.commit(id, data, others, step)) return Filed(id, false)
    }
    // A commit may have applied without its response; check the state before
    // reporting a failure.
    val state = store.stateOf(id)
    if (state != null) return Filed(id, state == "shown")
    if (others.isEmpty()) throw MediaException("Couldn't send your picture for checking. Try saving again.")
    // Retry without the replaced ids that are gone.
    val stillHeld = others.filter { store.exists(it) }
    if (stillHeld.size < others.size) return file(id, data, stillHeld)

    throw MediaException("Couldn't send your picture for checking. Try saving again.")
  }

  /**
   * Data and show to commit with when an immediate answer is wanted.
   */
  data class AtOnce(
    val data: Map<String, Any?>,
    val show: ReviewStore.Show,
  )
}
