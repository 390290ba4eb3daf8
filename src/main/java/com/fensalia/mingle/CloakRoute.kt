/*
 * Navigation destination for cloak mode in the mingle section: its first action opens cloak/pick
 * through go, and its second runs back.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.fensalia.core.ui.CloakModeScreen

internal class CloakRoute(private val back: () -> Unit, private val go: (String) -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        CloakModeScreen("mingle", { go("cloak/pick") }, back)
    }
}
