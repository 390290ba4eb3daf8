/*
 * Navigation destination for profile editing: MingleProfileEdit gets back for both of its
 * callbacks, so either one runs the same back action.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class EditRoute(private val back: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        MingleProfileEdit(back, back)
    }
}
