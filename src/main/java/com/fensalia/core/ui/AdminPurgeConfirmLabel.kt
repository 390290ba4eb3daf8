package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceWithIncorrectMember")
internal class AdminPurgeConfirmLabel : @Composable (RowScope) -> Unit {
    constructor(purging: MutableState<Boolean>) {
        this.purging = purging
    }

    private val purging: MutableState<Boolean>

    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(text = if (purging.value) "Deleting…" else "Delete them", color = Danger)
    }
}
