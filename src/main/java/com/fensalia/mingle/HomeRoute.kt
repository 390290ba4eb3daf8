/*
 * Navigation destination for the home screen that only forwards go, next, the breakOver state and
 * the welcomeOpen state to MingleHome.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

internal class HomeRoute(
    private val go: (String) -> Unit,
    private val next: () -> Unit,
    private val breakOver: MutableState<Boolean>,
    private val welcomeOpen: State<Boolean>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // breakOver is passed as a MutableState, so MingleHome can change it, while welcomeOpen
        // arrives as a read-only State.
        MingleHome(go, next, breakOver, welcomeOpen)
    }
}
