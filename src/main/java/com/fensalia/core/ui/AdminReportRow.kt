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
@Suppress("KotlinFunctionalInterfaceWithIncorrectMember")
class AdminReportRow : @Composable (LazyItemScope, Int) -> Unit {
    constructor(items: List<Report>, confirmPurge: MutableState<String?>, onOpen: Function2<String, String, Unit>, scope: CoroutineScope, db: FirebaseFirestore, message: MutableState<String?>, reload: MutableIntState) {
        this.items = items
        this.confirmPurge = confirmPurge
        this.onOpen = onOpen
        this.scope = scope
        this.db = db
        this.message = message
        this.reload = reload
    }

    private val items: List<Report>
    private val confirmPurge: MutableState<String?>
    private val onOpen: Function2<String, String, Unit>
    private val scope: CoroutineScope
    private val db: FirebaseFirestore
    private val message: MutableState<String?>
    private val reload: MutableIntState

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items.get(index = index)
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
