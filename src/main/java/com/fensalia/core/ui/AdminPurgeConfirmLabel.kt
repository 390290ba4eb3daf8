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
        val isPurging = purging.value
        Text(text = if (isPurging) "Deleting…" else "Delete them", color = Danger)
    }
}
