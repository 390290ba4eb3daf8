/*
 * Shows NewHangoutScreen as a navigation destination. After a hangout is created it opens
 * "hangout/<id>", popping the stack up to but not including "home", so Back returns home.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class NewHangoutRoute(
    private val back: () -> Unit,
    private val nav: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        NewHangoutScreen(back) { id -> nav.navigate("hangout/$id") { popUpTo("home") } }
    }
}
