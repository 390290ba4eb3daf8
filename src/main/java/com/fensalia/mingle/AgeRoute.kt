/*
 * Navigation destination that shows the age gate labelled Friends and calls next when the gate
 * completes; scope and entry are unused.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.fensalia.core.ui.AgeGateScreen

internal class AgeRoute(private val next: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        AgeGateScreen("Friends") { next() }
    }
}
