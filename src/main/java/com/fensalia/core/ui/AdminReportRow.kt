/*
 * Lazy-list item that draws the report at the given index as a padded, full-width card. It expects
 * the list to be the one the item count was taken from, so that the index is in range. It hands
 * the shared screen state through to AdminReportCardContent and invokes that with the card's
 * column scope.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.firebase.firestore.FirebaseFirestore

import kotlinx.coroutines.CoroutineScope

// Renders one report of the admin list as a card.
class AdminReportRow(
    private val items: List<Report>,
    private val confirmPurge: MutableState<String?>,
    private val onOpen: (String, String) -> Unit,
    private val scope: CoroutineScope,
    private val db: FirebaseFirestore,
    private val message: MutableState<String?>,
    private val reload: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // A fresh card-content object is built on each composition; it holds no state of its own,
        // so only the shared states passed in carry over.
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            content = {
                AdminReportCardContent(
                    item,
                    confirmPurge,
                    onOpen,
                    scope,
                    db,
                    message,
                    reload
                )(this)
            }
        )
    }
}
