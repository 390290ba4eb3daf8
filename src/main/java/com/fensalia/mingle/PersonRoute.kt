/*
 * Navigation destination for a person: reads the "uid" argument and passes it, with the back and
 * go callbacks, to PersonScreen. A missing argument becomes an empty string.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class PersonRoute(private val back: () -> Unit, private val go: (String) -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        PersonScreen(entry.arguments?.getString("uid").orEmpty(), back, go)
    }
}
