/*
 * Navigation destination for one hangout that reads the id argument, empty when missing, and shows
 * HangoutScreen with back and go.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class HangoutRoute(private val back: () -> Unit, private val go: (String) -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        HangoutScreen(entry.arguments?.getString("id").orEmpty(), back, go)
    }
}
