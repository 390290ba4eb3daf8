package com.fensalia.core.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.firebase.firestore.DocumentSnapshot
import com.fensalia.core.data.DiscussionsRepository
import com.fensalia.core.util.Discussions

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Discussions hub: this Edition's topics (loaded a page at a time and
 * ordered by Discussions.order) and the user's own suggestions.
 * `generation` lets results of a superseded load be dropped.
 */
class DiscModel(val lounge: LoungeModel, val scope: CoroutineScope) {
    val repo = DiscussionsRepository(lounge.context, lounge.edition.ed)
    val ed: String get() = lounge.edition.ed

    var topics by mutableStateOf<List<Discussions.Topic>>(emptyList())
    private var cursor: DocumentSnapshot? = null
    var more by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    var loaded by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var mine by mutableStateOf<List<Discussions.Suggestion>>(emptyList())
    var reported by mutableStateOf(repo.reportedByMe())
    var open by mutableStateOf<Discussions.Topic?>(null)
    var notice by mutableStateOf<String?>(null)

    private var generation = 0

    val waitingHere get() = mine.filter { it.ed == ed && it.pending }
    val decidedHere get() = mine.filter { it.ed == ed && it.decided }
    val shownTopics get() = topics.filterNot { it.id in reported }

    /** Load (or reload) the hub: the first page of topics plus the
     *  user's own suggestions. */
    suspend fun reload() {
        val g = ++generation
        error = null; notice = null
        try {
            val page = repo.topicPage(null)
            val myNow = runCatching { repo.mySuggestions() }.getOrNull()
            if (g != generation) return          // a newer load has started
            topics = Discussions.order(page.topics)
            cursor = page.last
            more = page.full
            myNow?.let { mine = it }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (g == generation) error =
                "Couldn't load Discussions. Pull down to try again."
        }
        loaded = true
    }

    fun loadMore() {
        if (loadingMore || !more) return
        loadingMore = true
        val g = generation
        scope.launch {
            try {
                val page = repo.topicPage(cursor)
                if (g != generation) return@launch
                topics = Discussions.order(topics + page.topics)
                cursor = page.last ?: cursor
                more = page.full
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (g == generation) notice = "Couldn't load more. Please try again."
            } finally { loadingMore = false }
        }
    }

    /** Refreshes the user's own suggestions and leaves the loaded topics
     *  alone. */
    suspend fun refreshMine() {
        runCatching { repo.mySuggestions() }.getOrNull()?.let { mine = it }
    }

    /** Optimistic cancel: the row disappears at once and the delete runs in
     *  the background; on failure a notice is shown and the list reloaded. */
    fun deleteSuggestion(s: Discussions.Suggestion) {
        mine = mine.filterNot { it.id == s.id }
        scope.launch {
            try {
                repo.deleteSuggestion(s.id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                notice = "Couldn't send. Please try again."
                refreshMine()
            }
        }
    }

    /** A topic changed in place: swap it in and re-order. */
    fun touched(t: Discussions.Topic) {
        topics = Discussions.order(topics.map { if (it.id == t.id) t else it })
    }
}
