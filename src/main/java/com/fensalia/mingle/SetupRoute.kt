/*
 * A navigation destination that shows MingleProfileEdit with null and, when the edit finishes,
 * calls goFresh("home") on the controller. The animation scope and back-stack entry are not used.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Setup: the first profile; home opens once it is saved. */
internal class SetupRoute(private val nav: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        MingleProfileEdit(null) { nav.goFresh("home") }
    }
}
