/*
 * Holds the Compose snapshot state for one discussion topic, its replies and paging flags, so
 * composables reading these properties recompose when they change.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.firebase.firestore.DocumentSnapshot
import com.fensalia.core.util.Discussions

internal class TopicState(initial: Discussions.Topic) {
    var topic by mutableStateOf(initial)
    var replies by mutableStateOf<List<Discussions.Reply>>(emptyList())
    var loaded by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var notice by mutableStateOf<String?>(null)
    var gone by mutableStateOf(false)
    var more by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    /**
     * Int-specialized state holder, so the counter is stored without boxing.
     */
    var sentTick by mutableIntStateOf(0)
    /**
     * Plain field rather than snapshot state, so reassigning it never triggers recomposition.
     */
    var cursor: DocumentSnapshot? = null
}
