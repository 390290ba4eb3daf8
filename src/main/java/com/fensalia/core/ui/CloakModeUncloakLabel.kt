package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label content for the uncloak button — "Uncloaking…" while work is in flight, else "Uncloak". */
internal class CloakModeUncloakLabel(
    private val working: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (working.value) "Uncloaking…" else "Uncloak")
    }
}
